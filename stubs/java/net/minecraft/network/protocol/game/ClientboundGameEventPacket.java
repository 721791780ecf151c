// Stand-in for the game's game-event packet; the real game is not served here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundGameEventPacket(Type event, float param) implements Packet {
    public static final Type NO_RESPAWN_BLOCK_AVAILABLE = new Type(0, "no_respawn_block_available");
    public static final Type LEVEL_CHUNKS_LOAD_START = new Type(13, "level_chunks_load_start");

    public record Type(int id, String name) {}

    @Override
    public String toString() {
        return "game_event " + event.name() + " " + param;
    }
}
