/*
 * Runs two independent per-player timers, one for a light flicker and one for a mob stare, each
 * firing its effect and drawing a new delay from WatchAmbientMood once due. Turning an effect off
 * drops its timers, so re-enabling starts every player on a fresh delay instead of firing at once.
 * The maps are cleared on server start or reset, and trimmed on disconnect and every 900 ticks.
 */
package mellow.unsettling;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * <strong>Solo “odd moments”:</strong> light flicker and short mob-stare freeze.
 *
 * <strong>Players:</strong> every online player has their own timer for each effect.
 */
public final class AmbientOddMoments {

  /**
   * Due ticks per player UUID for each effect, kept apart so the two effects never share a
   * schedule.
   */
  private static final Map<UUID, Long> NEXT_FLICKER = new HashMap<>();
  private static final Map<UUID, Long> NEXT_MOB_STARE = new HashMap<>();

  private AmbientOddMoments() {}

  public static void onServerStart(MinecraftServer server) {
    NEXT_FLICKER.clear();
    NEXT_MOB_STARE.clear();
  }

  public static void reset() {
    NEXT_FLICKER.clear();
    NEXT_MOB_STARE.clear();
  }

  public static void onPlayerDisconnect(UUID playerId) {
    NEXT_FLICKER.remove(playerId);
    NEXT_MOB_STARE.remove(playerId);
  }

  public static void tick(MinecraftServer server) {
    WatchConfig cfg = WatchConfig.get();
    if (!cfg.modEnabled) return;

    int now = server.getTickCount();
    if (now % 900 == 0) pruneOffline(server);

    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
      // Players whose level is not a ServerLevel are skipped and keep any timers they already
      // have.
      if (!(player.level() instanceof ServerLevel level)) continue;
      UUID id = player.getUUID();

      if (cfg.ambientLightFlickerEnabled) {
        // First sight seeds a full delay; the long cast keeps now plus delay from overflowing int.
        long nextF = NEXT_FLICKER.computeIfAbsent(id, k -> (long) now + pickLightDelay(cfg, player, level));
        if (now >= nextF) {
          LightFlickerEffect.runOnce(player);
          NEXT_FLICKER.put(id, (long) now + pickLightDelay(cfg, player, level));
        }
      } else {
        NEXT_FLICKER.remove(id);
      }

      if (cfg.ambientMobStareEnabled) {
        long nextM = NEXT_MOB_STARE.computeIfAbsent(id, k -> (long) now + pickMobStareDelay(cfg, player, level));
        if (now >= nextM) {
          MobStareFreeze.trigger(player);
          NEXT_MOB_STARE.put(id, (long) now + pickMobStareDelay(cfg, player, level));
        }
      } else {
        NEXT_MOB_STARE.remove(id);
      }
    }
  }

  /**
   * Removes the timers of any UUID not currently online, in both maps.
   */
  private static void pruneOffline(MinecraftServer server) {
    Iterator<UUID> it = NEXT_FLICKER.keySet().iterator();
    while (it.hasNext()) {
      if (server.getPlayerList().getPlayer(it.next()) == null) it.remove();
    }
    Iterator<UUID> it2 = NEXT_MOB_STARE.keySet().iterator();
    while (it2.hasNext()) {
      if (server.getPlayerList().getPlayer(it2.next()) == null) it2.remove();
    }
  }

  /**
   * Both delays come from the same scaled picker using the player's random, and differ only in
   * their config bounds.
   */
  private static int pickLightDelay(WatchConfig cfg, ServerPlayer player, ServerLevel level) {
    return WatchAmbientMood.pickScaledAmbientDelayTicks(
        cfg.ambientLightFlickerMinTicks, cfg.ambientLightFlickerMaxTicks, player.getRandom(), level);
  }

  private static int pickMobStareDelay(WatchConfig cfg, ServerPlayer player, ServerLevel level) {
    return WatchAmbientMood.pickScaledAmbientDelayTicks(
        cfg.ambientMobStareMinTicks, cfg.ambientMobStareMaxTicks, player.getRandom(), level);
  }
}
