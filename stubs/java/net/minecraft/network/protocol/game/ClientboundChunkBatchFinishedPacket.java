// Stand-in for the game's chunk-batch-finished packet; the real game is not served here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundChunkBatchFinishedPacket(int batchSize) implements Packet {
    @Override
    public String toString() {
        return "chunk_batch_finished " + batchSize;
    }
}
