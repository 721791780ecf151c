/*
 * Now and then sends one random online player the game event that shows the no-respawn-block
 * message, using a single server-wide timer. tick seeds the timer on its first enabled call
 * without firing, then fires and reschedules when due. forceNow fires at once, then reschedules or
 * clears the timer according to the enabled flag.
 */
package mellow.unsettling;

import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Rare client-visible bed feedback: "can't respawn here".
 *
 * Uses {@link ClientboundGameEventPacket} with event {@code NO_RESPAWN_BLOCK_AVAILABLE},
 * which the client renders as the standard spawn-point error message.
 */
public final class AmbientRareBedEvents {

  /**
   * Sentinel for no timer; now plus an int delay, held as a long, can never reach Long.MIN_VALUE.
   */
  private static final long UNSET = Long.MIN_VALUE;
  private static long nextFireTick = UNSET;

  private AmbientRareBedEvents() {}

  public static void onServerStart(MinecraftServer server) {
    nextFireTick = UNSET;
  }

  public static void reset() {
    nextFireTick = UNSET;
  }

  public static void tick(MinecraftServer server) {
    WatchConfig cfg = WatchConfig.get();
    if (!cfg.ambientRareBedEventEnabled) return;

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
    if (cfg.ambientRareBedEventEnabled) {
      nextFireTick = (long) now + pickDelayTicks(server, cfg);
    } else {
      nextFireTick = UNSET;
    }
  }

  /**
   * Bounds are adjusted by the overworld's mood, and no floor applies here. Example: bounds 10 and
   * 20 give nextInt(11), so 10 to 20 inclusive; equal or reversed bounds give lo.
   */
  private static int pickDelayTicks(MinecraftServer server, WatchConfig cfg) {
    RandomSource rnd = server.overworld().getRandom();
    ServerLevel ow = server.overworld();
    int lo = cfg.ambientRareBedEventMinTicks;
    int hi = cfg.ambientRareBedEventMaxTicks;
    lo = WatchAmbientMood.quickerByOneTick(lo, ow);
    hi = WatchAmbientMood.quickerByOneTick(hi, ow);
    if (hi <= lo) return lo;
    return lo + rnd.nextInt(hi - lo + 1);
  }

  private static void fireOnce(MinecraftServer server) {
    ServerPlayer target = WatchPlayerPick.randomOnline(server, server.overworld().getRandom());
    // With nobody online nothing is sent, but the caller still reschedules.
    if (target == null) return;
    // No respawn block available message is the standard "bed bad" feedback.
    target.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.NO_RESPAWN_BLOCK_AVAILABLE, 0.0f));
  }
}
