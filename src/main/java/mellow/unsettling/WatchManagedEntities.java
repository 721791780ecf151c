/*
 * Tracks UUIDs of spawned entities in a thread-safe set and wipes all spawned state on demand.
 * clearServer first resets the actor trackers, then discards each marked entity in every level and
 * drops its id. Last, it sweeps every mannequin from each level, marked or not.
 */
package mellow.unsettling;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.AABB;

/** Watch-spawned entities tagged for global clear (all dimensions). */
public final class WatchManagedEntities {
	/**
	 * A concurrent key set, so mark and isManaged may run on any thread.
	 */
	private static final Set<UUID> IDS = ConcurrentHashMap.newKeySet();

	private WatchManagedEntities() {}

	public static void mark(UUID id) {
		IDS.add(id);
	}

	public static void clearServer(MinecraftServer server) {
		WatchActorTargets.clear();
		DistantMimicTracker.clear();
		CrashMimicTracker.clearServer(server);
		SightingMimicTracker.clear();
		MimicStare.clearAll();
		MimicFlee.clear(server);
		MannequinActor.clearMotionState();
		// Walks a snapshot and drops each id after checking every level, whether or not the entity
		// was found.
		for (UUID id : Set.copyOf(IDS)) {
			for (ServerLevel l : server.getAllLevels()) {
				Entity e = l.getEntity(id);
				if (e != null) {
					e.discard();
				}
			}
			IDS.remove(id);
		}
		// Fallback: discard any remaining untracked mannequins in every level.
		double edge = 2.9999984e7;
		for (ServerLevel l : server.getAllLevels()) {
			AABB box = new AABB(-edge, -64, -edge, edge, l.getMaxY(), edge);
			for (Mannequin m : l.getEntitiesOfClass(Mannequin.class, box)) {
				m.discard();
			}
		}
	}

	public static boolean isManaged(UUID id) {
		return IDS.contains(id);
	}
}
