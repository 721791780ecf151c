/*
 * Keeps at most one distant mannequin mimic per player, tracked in a static map from player UUID
 * to mimic UUID that every method reads or changes. Each server tick, tick first runs updateActive
 * to drop dead mimics and make close ones flee, then, only on rolled ticks, gives each shuffled
 * player a random chance of a new mimic through spawnFor. A slot is freed when its entity is gone,
 * when the player gets inside a tension-scaled flee radius, when a stare starts the flight, or
 * through abortForPlayer and forceFlee.
 */
package mellow.unsettling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.Vec3;

public final class DistantMimicTracker {

    /**
     * A key here is what blocks a second spawn for that player and what hasActiveFor reports.
     */
    private static final Map<UUID, UUID> PLAYER_TO_MIMIC = new HashMap<>();

    private DistantMimicTracker() {}

    public static void clear() {
        // Forgets every mapping without discarding any mannequin entity.
        PLAYER_TO_MIMIC.clear();
    }

    public static boolean hasActiveFor(UUID playerId) {
        return PLAYER_TO_MIMIC.containsKey(playerId);
    }

    /** Frees this player's distant mimic slot and discards that mimic. */
    public static void abortForPlayer(ServerPlayer player) {
        // The slot is freed first, so it is released even when no mimic was recorded.
        UUID mimicId = PLAYER_TO_MIMIC.remove(player.getUUID());
        if (mimicId != null) {
            WatchMimicDiscard.discard(levelOf(player), mimicId);
        }
    }

    private static ServerLevel levelOf(ServerPlayer player) {
        return player.level();
    }

    public static void tick(MinecraftServer server) {
        // Pruning runs before the enabled check, so existing mimics still flee or get freed while
        // new spawns are switched off.
        updateActive(server);
        WatchConfig cfg = WatchConfig.get();
        if (!cfg.distantMimicEnabled) {
            return;
        }
        ServerLevel overworld = server.overworld();
        // The interval is floored at 1 so the modulo below never divides by zero; the mood may
        // shorten it.
        int rollEvery = WatchAmbientMood.quickerRollEvery(Math.max(1, cfg.distantRollEveryTicks), overworld);
        // With rollEvery 200, rolls happen only on ticks 0, 200, 400 and so on.
        if (server.getTickCount() % rollEvery != 0) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            // Players are copied into a new list so it can be shuffled before rolling.
            ArrayList<ServerPlayer> players = new ArrayList<>();
            for (ServerPlayer player : level.players()) {
                players.add(player);
            }
            WatchShuffle.shuffle(players, level.getRandom());

            for (ServerPlayer player : players) {
                if (CrashMimicTracker.blocksOtherSpawns(player.getUUID())) {
                    continue;
                }
                if (PLAYER_TO_MIMIC.containsKey(player.getUUID())) {
                    continue;
                }
                // A denominator of zero or less would make nextInt throw, so such a config simply
                // disables the roll.
                if (cfg.distantChanceDenominator <= 0) {
                    continue;
                }
                int num = WatchAmbientMood.boostedNumerator(cfg.distantChanceNumerator, cfg.distantChanceDenominator, levelOf(player));
                // Spawns only when the draw is below num: numerator 1 over 50 with no boost gives
                // a 1 in 50 chance per roll, and num of 50 or more always spawns.
                if (player.getRandom().nextInt(cfg.distantChanceDenominator) >= num) {
                    continue;
                }
                spawnFor(player, MannequinUtil.pickProfileName(player.getRandom()));
            }
        }
    }

    public static void spawnFor(ServerPlayer player, String profileName) {
        ServerLevel level = levelOf(player);
        // Any earlier mimic for this player is removed and discarded, so a direct call replaces it
        // instead of leaving two.
        UUID old = PLAYER_TO_MIMIC.remove(player.getUUID());
        WatchMimicDiscard.discard(level, old);
        WatchConfig cfg = WatchConfig.get();
        Vec3 pos = MannequinUtil.randomRing(level, player, cfg.distantMinDistance, cfg.distantMaxDistance);

        // If the spawn returns null the slot stays empty, so a later roll can try again.
        Mannequin m = MannequinUtil.spawn(level, pos, player.getYRot(), profileName, true, true);
        if (m != null) {
            WatchActorTargets.bind(m.getUUID(), player.getUUID());
            PLAYER_TO_MIMIC.put(player.getUUID(), m.getUUID());
        }
    }

    /** Makes the mimic flee at once, whatever its distance. */
    public static void forceFlee(ServerPlayer player) {
        // The slot is freed even when the entity cannot be found in the player's level.
        UUID mimicId = PLAYER_TO_MIMIC.remove(player.getUUID());
        if (mimicId == null) {
            return;
        }
        ServerLevel level = levelOf(player);
        Entity e = level.getEntity(mimicId);
        if (e instanceof Mannequin m) {
            WatchConfig cfg = WatchConfig.get();
            int t = MannequinActor.getChaseTension(mimicId);
            // The flee distance is at least 24 blocks, else the configured flee distance plus 8:
            // 10 gives 24, 20 gives 28.
            MimicFlee.start(player, m, Math.max(24, cfg.distantFleeDistance + 8), cfg.distantMaxDistance, t);
        }
    }

    private static void updateActive(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            ArrayList<ServerPlayer> players = new ArrayList<>();
            for (ServerPlayer player : level.players()) {
                players.add(player);
            }
            WatchShuffle.shuffle(players, level.getRandom());

            for (ServerPlayer player : players) {
                UUID mimicId = PLAYER_TO_MIMIC.get(player.getUUID());
                if (mimicId == null) {
                    continue;
                }
                // The mimic is looked up only in the player's current level; if it is not found
                // there the slot is freed.
                Entity e = level.getEntity(mimicId);
                if (!(e instanceof Mannequin m) || !m.isAlive()) {
                    PLAYER_TO_MIMIC.remove(player.getUUID());
                    continue;
                }

                WatchConfig cfg = WatchConfig.get();
                int t = MannequinActor.getChaseTension(m.getUUID());
                // Tension widens the radius by 0.28% per point, capped at 55% once tension passes
                // about 196: flee distance 16 at tension 100 gives 16 × 1.28 = 20.48.
                double flee = cfg.distantFleeDistance * (1.0 + Math.min(0.55, t * 0.0028));
                // Squared distances are compared, which avoids a square root.
                if (m.distanceToSqr(player) < (flee * flee)) {
                    MimicStare.clearStare(m.getUUID());
                    MimicFlee.start(player, m, Math.max(24, cfg.distantFleeDistance + 8), cfg.distantMaxDistance, t);
                    // Freeing the slot lets a later roll spawn a new mimic while this one is still
                    // running.
                    PLAYER_TO_MIMIC.remove(player.getUUID());
                    continue;
                }

                // MimicStare judges the stare and frees the slot when it starts the flee.
                if (MimicStare.tryStareFlee(level, player, m, Math.max(24, cfg.distantFleeDistance + 8), cfg.distantMaxDistance, t, () -> PLAYER_TO_MIMIC.remove(player.getUUID()))) {
                    continue;
                }
            }
        }
    }
}
