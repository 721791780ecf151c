/*
 * Tracks at most one sighting mannequin per player. spawnSighting places a mannequin in the
 * player's view, binds it to that player, records it and may mark it for heavy stare. tick walks
 * every level's players in shuffled order and ends a session in three ways: when the mannequin is
 * missing or dead, when the player comes inside a tension-scaled flee radius (which starts a
 * flee), or when MimicStare reports a stare-triggered flee. Both collections are static and
 * shared, so clear resets every session, and abortForPlayer also discards the entity.
 */
package mellow.unsettling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.Vec3;

/** SIGHTING mannequin session tracking (single instance per player). */
public final class SightingMimicTracker {

    /**
     * Maps a player UUID to their current sighting mannequin UUID; spawnSighting replaces any
     * earlier entry.
     */
    private static final Map<UUID, UUID> PLAYER_TO_MIMIC = new HashMap<>();
    /**
     * Holds the tracked mannequins chosen for heavy stare; an entry is dropped whenever its
     * session ends.
     */
    private static final Set<UUID> HEAVY_STARE_MIMICS = Collections.newSetFromMap(new HashMap<>());

    private SightingMimicTracker() {}

    public static void clear() {
        PLAYER_TO_MIMIC.clear();
        HEAVY_STARE_MIMICS.clear();
    }

    public static boolean isHeavyStare(UUID mimicId) {
        return HEAVY_STARE_MIMICS.contains(mimicId);
    }

    public static boolean hasActiveFor(UUID playerId) {
        return PLAYER_TO_MIMIC.containsKey(playerId);
    }

    /** Clears tracker state for this player and discards their sighting mimic in the player's level. */
    public static void abortForPlayer(ServerPlayer player) {
        // remove both looks up and deletes the entry; null means the player had no session, so
        // nothing is discarded.
        UUID mimicId = PLAYER_TO_MIMIC.remove(player.getUUID());
        if (mimicId != null) {
            HEAVY_STARE_MIMICS.remove(mimicId);
            WatchMimicDiscard.discard(levelOf(player), mimicId);
        }
    }

    private static ServerLevel levelOf(ServerPlayer player) {
        return player.level();
    }

    /**
     * Clears only tracker state and leaves the entity alone.
     */
    private static void endSightingSession(UUID playerId, UUID mimicId) {
        PLAYER_TO_MIMIC.remove(playerId);
        HEAVY_STARE_MIMICS.remove(mimicId);
    }

    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            ArrayList<ServerPlayer> players = new ArrayList<>();
            for (ServerPlayer player : level.players()) {
                players.add(player);
            }
            WatchShuffle.shuffle(players, level.getRandom());
            for (ServerPlayer player : players) {
                UUID sightId = PLAYER_TO_MIMIC.get(player.getUUID());
                if (sightId == null) {
                    continue;
                }
                Entity se = level.getEntity(sightId);
                // A missing, non-mannequin or dead entity ends the session without a discard.
                if (!(se instanceof Mannequin sm) || !sm.isAlive()) {
                    endSightingSession(player.getUUID(), sightId);
                    continue;
                }
                WatchConfig cfg = WatchConfig.get();
                int t = MannequinActor.getChaseTension(sm.getUUID());
                // The radius grows by 0.28% per tension point, capped at +55% from tension 197;
                // for example, a flee distance of 10 with tension 100 gives 12.8 blocks.
                double sf = cfg.sightingFleeDistance * (1.0 + Math.min(0.55, t * 0.0028));
                if (sm.distanceToSqr(player) < sf * sf) {
                    MimicStare.clearStare(sm.getUUID());
                    // The flee runs at least 18 blocks, or flee distance + 6 if that is larger,
                    // with an outer limit of max sighting distance + 40.
                    MimicFlee.start(player, sm, Math.max(18, cfg.sightingFleeDistance + 6), cfg.sightingMaxDistance + 40, t);
                    endSightingSession(player.getUUID(), sm.getUUID());
                    continue;
                }
                // The callback lets MimicStare end the session itself when it triggers the flee.
                if (MimicStare.tryStareFlee(level, player, sm, Math.max(18, cfg.sightingFleeDistance + 6),
                        cfg.sightingMaxDistance + 40, t, () -> endSightingSession(player.getUUID(), sm.getUUID()))) {
                    continue;
                }
            }
        }
    }

    public static void spawnSighting(ServerPlayer player, String profileName) {
        ServerLevel level = levelOf(player);
        UUID old = PLAYER_TO_MIMIC.remove(player.getUUID());
        if (old != null) {
            HEAVY_STARE_MIMICS.remove(old);
        }
        WatchMimicDiscard.discard(level, old);

        WatchConfig cfg = WatchConfig.get();
        Vec3 pos = MannequinUtil.sightingFootInView(level, player, cfg.sightingMinDistance, cfg.sightingMaxDistance, 36);
        float yRot = MannequinUtil.yawToward(pos, player);
        Mannequin m = MannequinUtil.spawn(level, pos, yRot, profileName, true, true);
        // If spawning fails, the old session is already gone, so the player is left with none.
        if (m != null) {
            WatchActorTargets.bind(m.getUUID(), player.getUUID());
            PLAYER_TO_MIMIC.put(player.getUUID(), m.getUUID());
            // A chance of 0 skips the roll, and because nextFloat lies in [0,1), a chance of 1
            // always marks the mannequin.
            if (cfg.sightingHeavyStareChance > 0f && player.getRandom().nextFloat() < cfg.sightingHeavyStareChance) {
                HEAVY_STARE_MIMICS.add(m.getUUID());
            }
        }
    }
}
