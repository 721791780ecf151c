/*
 * Drops a single mimic by id: it cancels flee and stare, unbinds its target, clears its strafe
 * state, and discards the entity only when the id resolves to a Mannequin in the given level.
 */
package mellow.unsettling;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;

/**
 * Removes a specific watch mannequin and clears its per-actor state.
 */
final class WatchMimicDiscard {
	private WatchMimicDiscard() {}

	static void discard(ServerLevel level, UUID mimicId) {
		// A null id does nothing.
		if (mimicId == null) {
			return;
		}
		MimicFlee.cancel(mimicId);
		MimicStare.clearStare(mimicId);
		Entity e = level.getEntity(mimicId);
		if (e instanceof Mannequin m) {
			WatchActorTargets.unbind(mimicId);
			MannequinActor.clearStrafeFor(mimicId);
			m.discard();
		} else {
			WatchActorTargets.unbind(mimicId);
			MannequinActor.clearStrafeFor(mimicId);
		}
	}
}
