package mellow.unsettling;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.Mannequin;

/** If the player holds steady line of sight on a mimic long enough, the mimic flees. */
final class MimicStare {
   /**
    * Stare ticks per mimic UUID, shared across all players.
    */
   private static final Map<UUID, Integer> TICKS = new HashMap<>();

   private MimicStare() {
   }

   static void clearStare(UUID mimicId) {
      if (mimicId != null) {
         TICKS.remove(mimicId);
      }
   }

   static void clearAll() {
      TICKS.clear();
   }

   /**
    * @param removeFromPlayerMap clears caller tracking once flee has started.
    * @return true if flee was started and caller should stop for this mimic this tick.
    */
   static boolean tryStareFlee(
      ServerLevel level,
      ServerPlayer player,
      Mannequin m,
      int fleeRingMin,
      int fleeRingMax,
      int tension,
      Runnable removeFromPlayerMap
   ) {
      UUID mid = m.getUUID();
      WatchConfig cfg = WatchConfig.get();
      // When disabled, existing counters are left untouched.
      if (!cfg.mimicStareEnabled) {
         return false;
      }

      if (MannequinUtil.isPlayerVisuallyStaring(level, player, m)) {
         // Each staring tick adds one. Reaching the threshold resets the counter before the flee
         // starts.
         int st = TICKS.merge(mid, 1, Integer::sum);
         if (st >= cfg.mimicStareTicksToFlee) {
            TICKS.remove(mid);
            MimicFlee.start(player, m, fleeRingMin, fleeRingMax, tension);
            removeFromPlayerMap.run();
            return true;
         }
      } else {
         // Looking away takes off five per tick instead of resetting, so brief glances away don't
         // lose all progress. For example, 12 drops to 7, then 2, then the entry is removed. An
         // absent entry stays absent.
         TICKS.compute(mid, (k, v) -> {
            if (v == null) {
               return null;
            } else {
               return v <= 5 ? null : v - 5;
            }
         });
      }

      return false;
   }
}
