/*
 * Plays short bursts of block break and place sounds, with the odd footstep, at random points near
 * each player's feet, using the sound set of the block they stand on. tick keeps one due tick per
 * player UUID in NEXT_SESSION_TICK. When a player's tick comes due, scheduleBurst queues every hit
 * of the burst on WatchScheduler with growing delays, and a new session delay is drawn. Each
 * queued hit re-checks the player in playOneIfValid before it sounds. forceBurstFor and the test
 * helpers play sound on demand, and forceBurstFor also resets the player's timer.
 */
package mellow.unsettling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * <strong>Ambient per-player block "work" sounds.</strong>
 *
 * Plays short, randomized, low-ish volume bursts of block break/place sounds (and occasionally
 * the step sound) around each player, on a per-player session timer.
 *
 * Notes:
 * - Sounds are taken from the block under the player's feet to match footing (grass/stone/wood/etc).
 * - Test helpers can play a single break, place or item pickup sound.
 */
public final class AmbientBlockWorkSounds {

  /**
   * Next due tick per player UUID, seeded on first sight in tick and dropped by pruneOffline, or
   * by forceBurstFor while the feature is off.
   */
  private static final Map<UUID, Long> NEXT_SESSION_TICK = new HashMap<>();

  private AmbientBlockWorkSounds() {}

  /**
   * Tick counts restart with the server, so old due ticks are dropped.
   */
  public static void onServerStart(MinecraftServer server) {
    NEXT_SESSION_TICK.clear();
  }

  public static void reset() {
    NEXT_SESSION_TICK.clear();
  }

  public static void tick(MinecraftServer server) {
    WatchConfig cfg = WatchConfig.get();
    if (!cfg.ambientBlockWorkEnabled) return;

    int now = server.getTickCount();
    // Every 600 ticks, drops timers of players who are no longer online.
    if (now % 600 == 0) pruneOffline(server);

    // Shuffle so the same player doesn't always go first.
    ArrayList<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
    WatchShuffle.shuffle(players, server.overworld().getRandom());
    for (ServerPlayer player : players) {
      UUID id = player.getUUID();
      ServerLevel pl = player.level();
      // A first-seen player waits a full session delay, so joining never sounds at once; the long
      // cast keeps now plus delay from overflowing int.
      long next = NEXT_SESSION_TICK.computeIfAbsent(
          id, k -> (long) now + pickSessionDelayTicks(cfg, player, player.getRandom(), pl));
      if (now < next) continue;
      scheduleBurst(player, server);
      // Counting from now rather than from the old due tick avoids catch-up bursts after a late
      // tick.
      NEXT_SESSION_TICK.put(id, (long) now + pickSessionDelayTicks(cfg, player, player.getRandom(), pl));
    }
  }

  /** Force one ambient burst for one player (break/place mixture, occasionally a step). */
  public static void forceBurstFor(MinecraftServer server, ServerPlayer player) {
    WatchConfig cfg = WatchConfig.get();
    // Plays even when the feature is off; the timer is then removed, so tick reseeds it once the
    // feature is re-enabled.
    scheduleBurst(player, server);
    if (cfg.ambientBlockWorkEnabled) {
      ServerLevel pl = player.level();
      NEXT_SESSION_TICK.put(player.getUUID(), (long) server.getTickCount() + pickSessionDelayTicks(cfg, player, player.getRandom(), pl));
    } else {
      NEXT_SESSION_TICK.remove(player.getUUID());
    }
  }

  public static void playTestBreak(ServerPlayer player) {
    playFootingOnce(player, Kind.BREAK);
  }

  public static void playTestPlace(ServerPlayer player) {
    playFootingOnce(player, Kind.PLACE);
  }

  public static void playTestPickup(ServerPlayer player) {
    if (!(player.level() instanceof ServerLevel level) || !player.isAlive()) return;
    RandomSource rnd = level.getRandom();
    // Volume 0.24 to 0.42, pitch 0.9 to 1.2.
    float vol = 0.24f + rnd.nextFloat() * 0.18f;
    float pitch = 0.9f + rnd.nextFloat() * 0.3f;
    Vec3 pos = randomNearFeet(player, rnd);
    level.playSound(null, BlockPos.containing(pos), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, vol, pitch);
  }

  private enum Kind {
    BREAK,
    PLACE
  }

  private static void playFootingOnce(ServerPlayer player, Kind kind) {
    if (!(player.level() instanceof ServerLevel level) || !player.isAlive()) return;
    SoundType soundType = footingSoundType(level, player);
    SoundEvent evt = (kind == Kind.PLACE) ? soundType.getPlaceSound() : soundType.getBreakSound();
    RandomSource rnd = player.getRandom();
    float vol = 0.36f + rnd.nextFloat() * 0.22f;
    float pitch = 0.84f + rnd.nextFloat() * 0.24f;
    Vec3 pos = randomNearFeet(player, level.getRandom());
    level.playSound(null, BlockPos.containing(pos), evt, SoundSource.BLOCKS, vol, pitch);
  }

  private static SoundType footingSoundType(ServerLevel level, ServerPlayer player) {
    BlockPos onPos = player.getOnPos();
    BlockState ground = level.getBlockState(onPos);
    // If getOnPos is air, the block under the player's own block position is tried, and stone is
    // the fallback if that is air too.
    if (ground.isAir()) {
      onPos = player.blockPosition().below();
      ground = level.getBlockState(onPos);
    }
    return ground.isAir() ? SoundType.STONE : ground.getSoundType();
  }

  private static void pruneOffline(MinecraftServer server) {
    Iterator<UUID> it = NEXT_SESSION_TICK.keySet().iterator();
    while (it.hasNext()) {
      if (server.getPlayerList().getPlayer(it.next()) == null) it.remove();
    }
  }

  /** Session delay between bursts. Scaled by mood hooks, never below 200 ticks. */
  private static int pickSessionDelayTicks(WatchConfig cfg, ServerPlayer player, RandomSource rnd, ServerLevel level) {
    int lo = cfg.ambientBlockWorkSessionMinTicks;
    int hi = cfg.ambientBlockWorkSessionMaxTicks;
    lo = WatchAmbientMood.quickerByOneTick(lo, level);
    hi = WatchAmbientMood.quickerByOneTick(hi, level);
    float caveMult = WatchAmbientMood.caveDelayMultiplier(level, player);
    // Example: adjusted bounds 1200 and 2400, a pick of 1800 and a cave multiplier of 0.8 give
    // 1440 ticks; results under 200 become 200. Equal or reversed bounds use lo.
    if (hi <= lo) return Math.max(200, Math.round(lo * caveMult));
    int picked = lo + rnd.nextInt(hi - lo + 1);
    return Math.max(200, Math.round(picked * caveMult));
  }

  private static void scheduleBurst(ServerPlayer player, MinecraftServer server) {
    if (!(player.level() instanceof ServerLevel level)) return;
    WatchConfig cfg = WatchConfig.get();
    RandomSource rnd = player.getRandom();
    float cavePressure = WatchAmbientMood.caveMoodPressure(level, player);

    // Sample the sound pool that matches the current footing (grass/stone/wood/etc).
    SoundType soundType = footingSoundType(level, player);

    // Burst size between min and max hits, with mood/cave chances for one extra hit.
    int span = Math.max(0, cfg.ambientBlockWorkMaxHits - cfg.ambientBlockWorkMinHits);
    // Example: min 2 and max 5 give span 3, so nextInt(4) yields 2 to 5 hits; reversed settings
    // clamp span to 0.
    int hits = cfg.ambientBlockWorkMinHits + (span == 0 ? 0 : rnd.nextInt(span + 1));
    if (WatchAmbientMood.isSpooky(level)
        && hits < cfg.ambientBlockWorkMaxHits
        && rnd.nextFloat() < 0.34f) {
      hits++;
    }
    // Neither extra hit passes the max; at a cave pressure of 1 this chance is 0.26.
    if (hits < cfg.ambientBlockWorkMaxHits && rnd.nextFloat() < (0.10f + cavePressure * 0.16f)) {
      hits++;
    }

    // Alternate break/place patterns (randomized).
    boolean placeNext = rnd.nextBoolean();

    int accum = 0;
    for (int i = 0; i < hits; i++) {
      // Mostly block work, occasionally the footstep sound itself.
      boolean useStep = rnd.nextFloat() < (0.04f * WatchAmbientMood.caveChanceMultiplier(level, player));
      SoundEvent sound;
      SoundSource source;
      if (useStep) {
        sound = soundType.getStepSound();
        source = SoundSource.PLAYERS;
      } else {
        sound = placeNext ? soundType.getPlaceSound() : soundType.getBreakSound();
        placeNext = !placeNext;
        source = SoundSource.BLOCKS;
      }

      // Quiet, slightly varied volume and pitch.
      float vol = 0.34f + rnd.nextFloat() * 0.24f;
      float pitch = 0.84f + rnd.nextFloat() * 0.26f;

      // Each hit's delay is the sum of the gaps before it. A gap is 1 to 5 ticks (1 to 4 when
      // spooky), plus 2 to 9 more (2 to 7 when spooky) 26% of the time, except after the last hit.
      // Example: gaps of 3 and 2 give delays 0, 3 and 5.
      final int delay = accum;
      final int gapHi = WatchAmbientMood.isSpooky(level) ? 4 : 5;
      accum += 1 + rnd.nextInt(gapHi);
      if (rnd.nextFloat() < 0.26f && i + 1 < hits) {
        final int extraHi = WatchAmbientMood.isSpooky(level) ? 6 : 8;
        accum += 2 + rnd.nextInt(extraHi);
      }
      WatchScheduler.schedule(server, delay, () -> playOneIfValid(level, player, sound, vol, pitch, source));
    }
  }

  private static void playOneIfValid(ServerLevel level, ServerPlayer player, SoundEvent evt, float vol, float pitch, SoundSource source) {
    // Drops the hit if the player died or changed level after scheduling; the point is picked at
    // play time, so the sound follows a moving player.
    if (!player.isAlive() || player.level() != level) return;
    Vec3 pos = randomNearFeet(player, level.getRandom());
    level.playSound(null, BlockPos.containing(pos), evt, source, vol, pitch);
  }

  /**
   * Offsets run -1.6 to 1.6 on x and z and 0.04 to 0.10 upward; callers snap the point to a block
   * with BlockPos.containing.
   */
  private static Vec3 randomNearFeet(ServerPlayer player, RandomSource rnd) {
    // Random point within about 1.6 blocks horizontally, just above the feet.
    return player.position().add(
        (rnd.nextDouble() - 0.5) * 3.2,
        0.04 + rnd.nextDouble() * 0.06,
        (rnd.nextDouble() - 0.5) * 3.2);
  }
}
