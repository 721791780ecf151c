/*
 * Sends a fake chat line, built from a configured message and a mimic name, to every online player
 * on one server-wide timer. The timer is seeded on the first enabled tick without sending, then
 * fired and rescheduled when due. forceSendNow sends at once and keeps the timer only while the
 * feature is on.
 */
package mellow.unsettling;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * <strong>Broadcast</strong> chat line from a random {@link WatchConfig#mimicNames} entry (Steve when none is set),
 * sent to everyone currently online.
 */
public final class AmbientRareChat {

  /**
   * Sentinel for no timer; a real due tick, now plus an int delay, cannot equal it.
   */
  private static final long UNSET = Long.MIN_VALUE;
  private static long nextFireTick = UNSET;

  private AmbientRareChat() {}

  public static void tick(MinecraftServer server) {
    WatchConfig cfg = WatchConfig.get();
    if (!cfg.rareAmbientChatEnabled) return;

    int now = server.getTickCount();
    if (nextFireTick == UNSET) {
      nextFireTick = (long) now + pickDelayTicks(server, cfg);
      return;
    }
    if (now < nextFireTick) return;

    broadcastOneLine(server, cfg, server.overworld().getRandom());
    nextFireTick = (long) now + pickDelayTicks(server, cfg);
  }

  /** Sends one line now and reschedules the next timer. */
  public static void forceSendNow(MinecraftServer server) {
    WatchConfig cfg = WatchConfig.get();
    int now = server.getTickCount();
    broadcastOneLine(server, cfg, server.overworld().getRandom());
    if (cfg.rareAmbientChatEnabled) {
      nextFireTick = (long) now + pickDelayTicks(server, cfg);
    } else {
      nextFireTick = UNSET;
    }
  }

  public static void onServerStart(MinecraftServer server) {
    nextFireTick = UNSET;
  }

  public static void reset() {
    nextFireTick = UNSET;
  }

  private static int pickDelayTicks(MinecraftServer server, WatchConfig cfg) {
    RandomSource rnd = server.overworld().getRandom();
    ServerLevel ow = server.overworld();
    int lo = cfg.rareAmbientChatMinTicks;
    int hi = cfg.rareAmbientChatMaxTicks;
    lo = WatchAmbientMood.quickerByOneTick(lo, ow);
    hi = WatchAmbientMood.quickerByOneTick(hi, ow);
    // Example: adjusted bounds 100 and 200 give 100 to 200 inclusive; no floor applies.
    if (hi <= lo) return lo;
    return lo + rnd.nextInt(hi - lo + 1);
  }

  /**
   * Broadcasts one random configured line, formatted as player chat, to all online players.
   */
  private static void broadcastOneLine(MinecraftServer server, WatchConfig cfg, RandomSource rnd) {
    List<String> msgs = cfg.rareAmbientChatMessages;
    // A null or empty message list, or a pick that is blank after trimming, sends nothing, while
    // the timer still advances.
    if (msgs == null || msgs.isEmpty()) return;
    String body = msgs.get(rnd.nextInt(msgs.size())).trim();
    if (body.isEmpty()) return;

    List<String> names = cfg.mimicNames;
    String name = (names == null || names.isEmpty()) ? "Steve" : names.get(rnd.nextInt(names.size()));
    // The angle-bracket prefix copies the vanilla chat layout, though the line goes out as a
    // system message; false keeps it in chat rather than the action bar.
    Component line = Component.literal("<" + name + "> " + body);

    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
      p.sendSystemMessage(line, false);
    }
  }
}
