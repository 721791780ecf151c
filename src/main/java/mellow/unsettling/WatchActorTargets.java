/*
 * Maps each mimic UUID to its bound player in a concurrent map. bind overwrites, unbind and clear
 * remove, and snapshot copies the entries into a list that callers can iterate while bindings
 * change.
 */
package mellow.unsettling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Tracks which player each mannequin mimic is bound to. */
public final class WatchActorTargets {

    private static final Map<UUID, UUID> MIMIC_TO_PLAYER = new ConcurrentHashMap<>();

    private WatchActorTargets() {}

    public static void bind(UUID mimicId, UUID playerId) {
        MIMIC_TO_PLAYER.put(mimicId, playerId);
    }

    public static void unbind(UUID mimicId) {
        MIMIC_TO_PLAYER.remove(mimicId);
    }

    public static void clear() {
        MIMIC_TO_PLAYER.clear();
    }

    public static List<Map.Entry<UUID, UUID>> snapshot() {
        return new ArrayList<>(MIMIC_TO_PLAYER.entrySet());
    }
}
