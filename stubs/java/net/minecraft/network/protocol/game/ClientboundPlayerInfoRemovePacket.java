// Stand-in for the game's tab-list remove packet; the real game is not served here.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet {
    @Override
    public String toString() {
        return "player_info_remove " + profileIds;
    }
}
