/*
 * Makes one random online player's client briefly show its world-loading progress UI, on a
 * server-wide timer. fireOnce sends the chunk-load-start game event and a chunk batch start
 * packet, then schedules a batch-finished packet CLEAR_DELAY_TICKS later to close the UI. The
 * timer is seeded on the first enabled tick, fired and rescheduled when due, and reset to UNSET by
 * forceNow when the feature is off.
 */
package mellow.unsettling;

import net.minecraft.network.protocol.game.ClientboundChunkBatchFinishedPacket;
import net.minecraft.network.protocol.game.ClientboundChunkBatchStartPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Rare "load flash" feedback using the client's world-loading progress UI.
 *
 * Sends a small sequence:
 * LEVEL_CHUNKS_LOAD_START + ChunkBatchStart + ChunkBatchFinished (delayed).
 */
public final class AmbientRareLoadFlashEvents {

  private static final long UNSET = Long.MIN_VALUE;
  private static long nextFireTick = UNSET;
  /**
   * Ticks between opening the loading UI and sending the batch-finished packet.
   */
  private static final int CLEAR_DELAY_TICKS = 32;

  private AmbientRareLoadFlashEvents() {}

  public static void onServerStart(MinecraftServer server) {
    nextFireTick = UNSET;
  }

  public static void reset() {
    nextFireTick = UNSET;
  }

  public static void tick(MinecraftServer server) {
    WatchConfig cfg = WatchConfig.get();
    if (!cfg.ambientRareLoadFlashEnabled) return;

    int now = server.getTickCount();
    if (nextFireTick == UNSET) {
      nextFireTick = (long) now + pickDelayTicks(server, cfg);
      return;
    }
    if (now < nextFireTick) return;

    fireOnce(server);
    nextFireTick = (long) now + pickDelayTicks(server, cfg);
  }

  public static void forceNow(MinecraftServer server) {
    WatchConfig cfg = WatchConfig.get();
    int now = server.getTickCount();
    fireOnce(server);
    if (cfg.ambientRareLoadFlashEnabled) {
      nextFireTick = (long) now + pickDelayTicks(server, cfg);
    } else {
      nextFireTick = UNSET;
    }
  }

  private static int pickDelayTicks(MinecraftServer server, WatchConfig cfg) {
    RandomSource rnd = server.overworld().getRandom();
    ServerLevel ow = server.overworld();
    int lo = cfg.ambientRareLoadFlashMinTicks;
    int hi = cfg.ambientRareLoadFlashMaxTicks;
    lo = WatchAmbientMood.quickerByOneTick(lo, ow);
    hi = WatchAmbientMood.quickerByOneTick(hi, ow);
    // Equal or reversed bounds give lo; otherwise the result is lo to hi inclusive, with no floor.
    if (hi <= lo) return lo;
    return lo + rnd.nextInt(hi - lo + 1);
  }

  private static void fireOnce(MinecraftServer server) {
    ServerPlayer target = WatchPlayerPick.randomOnline(server, server.overworld().getRandom());
    // No online player means no packets are sent; the timer still moves on.
    if (target == null) return;
    target.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.LEVEL_CHUNKS_LOAD_START, 0.0f));
    target.connection.send(ClientboundChunkBatchStartPacket.INSTANCE);
    // Clear the UI after a short beat so it reads like a flash.
    WatchScheduler.schedule(server, CLEAR_DELAY_TICKS, () -> {
      // The captured target may have died or lost its connection during the 32 ticks, so it is
      // checked before sending; the batch size of 0 reports no chunks.
      if (!target.isAlive() || target.connection == null) return;
      target.connection.send(new ClientboundChunkBatchFinishedPacket(0));
    });
  }
}
