// Stand-in for the game's chunk-batch-start packet; the real game is not served here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public final class ClientboundChunkBatchStartPacket implements Packet {
    public static final ClientboundChunkBatchStartPacket INSTANCE = new ClientboundChunkBatchStartPacket();

    private ClientboundChunkBatchStartPacket() {}

    @Override
    public String toString() {
        return "chunk_batch_start";
    }
}
