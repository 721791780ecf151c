/*
 * Freezes every living mob in a box around a player by setting NoAI and turns them to face that
 * player for 20 to 60 ticks. trigger records each mob's previous NoAI flag in a session, and tick,
 * which takes the server tick count, re-aims the mobs while a session lasts. tick restores the
 * saved flags once the end tick is reached or once the player is offline or in another level. A
 * new trigger or a disconnect for the same player ends that player's earlier session first, and
 * clear restores every session. All access to the shared session list is synchronized on it.
 */
package mellow.unsettling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Temporarily enables NoAI on nearby mobs and points them at a player for a random period.
 */
public final class MobStareFreeze {
   /**
    * Applied on each axis, so the search region is a box extending 64 blocks past the player's
    * bounding box, not a sphere.
    */
   private static final double RADIUS = 64.0;
   private static final int MIN_TICKS = 20;
   private static final int MAX_TICKS = 60;

   /**
    * prevNoAi is the flag that restore writes back.
    */
   private record TrackedMob(Mob mob, boolean prevNoAi) {
   }

   private static final class Session {
      final UUID playerId;
      final ServerLevel level;
      /**
       * Compared against the server tick count in tick.
       */
      final int endTick;
      final List<TrackedMob> tracked;

      Session(UUID playerId, ServerLevel level, int endTick, List<TrackedMob> tracked) {
         this.playerId = playerId;
         this.level = level;
         this.endTick = endTick;
         this.tracked = tracked;
      }
   }

   private static final List<Session> SESSIONS = new ArrayList<>();

   private MobStareFreeze() {
   }

   /** @return number of mobs frozen */
   public static int trigger(ServerPlayer player) {
      ServerLevel level = player.level();
      MinecraftServer server = level.getServer();
      int now = server.getTickCount();
      // Ending this player's earlier session first restores its mobs, so their real NoAI state is
      // read below instead of the forced true.
      endSessionsForPlayer(player.getUUID());

      AABB box = player.getBoundingBox().inflate(RADIUS, RADIUS, RADIUS);
      List<TrackedMob> list = new ArrayList<>();

      for (Mob mob : level.getEntitiesOfClass(Mob.class, box)) {
         if (mob.isAlive() && !mob.isRemoved()) {
            boolean prev = mob.isNoAi();
            // A mob still frozen by another player's session keeps that session's earlier state.
            synchronized (SESSIONS) {
               // If several sessions track the mob, the last matching entry in list order supplies
               // the saved flag.
               for (Session s : SESSIONS) {
                  for (TrackedMob tm : s.tracked) {
                     if (tm.mob == mob) {
                        prev = tm.prevNoAi;
                     }
                  }
               }
            }
            mob.setNoAi(true);
            list.add(new TrackedMob(mob, prev));
         }
      }

      // No session is stored when nothing was frozen.
      if (list.isEmpty()) {
         return 0;
      } else {
         // With 20 and 60, span is 41, so the duration is 20 to 60 ticks inclusive.
         int span = MAX_TICKS - MIN_TICKS + 1;
         int duration = span <= 0 ? MIN_TICKS : MIN_TICKS + player.getRandom().nextInt(span);
         synchronized (SESSIONS) {
            SESSIONS.add(new Session(player.getUUID(), level, now + duration, list));
         }

         return list.size();
      }
   }

   public static void tick(MinecraftServer server) {
      int now = server.getTickCount();
      synchronized (SESSIONS) {
         Iterator<Session> it = SESSIONS.iterator();

         while (it.hasNext()) {
            Session s = it.next();
            if (now >= s.endTick) {
               restore(s);
               it.remove();
            } else {
               ServerPlayer p = server.getPlayerList().getPlayer(s.playerId);
               // A player who is offline or has moved to another level ends the session at once.
               if (p != null && p.level() == s.level) {
                  for (TrackedMob tm : s.tracked) {
                     Mob m = tm.mob;
                     // Dead, removed or relocated mobs are skipped but stay in the list until the
                     // session ends.
                     if (m.isAlive() && !m.isRemoved() && m.level() == s.level) {
                        stareAtPlayer(m, p);
                     }
                  }
               } else {
                  restore(s);
                  it.remove();
               }
            }
         }
      }
   }

   /**
    * Yaw uses the same −90 degree shift as yawToward. Pitch is −asin of the vertical component, so
    * a player one block up and one block across (y ≈ 0.707) gives −45 degrees, looking up.
    */
   private static void stareAtPlayer(Mob mob, ServerPlayer player) {
      Vec3 eyeM = mob.getEyePosition(1.0F);
      Vec3 eyeP = player.getEyePosition(1.0F);
      Vec3 look = eyeP.subtract(eyeM);
      double ll = look.length();
      if (ll > 0.001) {
         look = look.scale(1.0 / ll);
      } else {
         look = new Vec3(0.0, 0.0, 1.0);
      }

      float yaw = (float)(Mth.atan2(look.z, look.x) * Mth.RAD_TO_DEG) - 90.0F;
      float pitch = (float)(-Math.asin(Mth.clamp(look.y, -1.0, 1.0)) * Mth.RAD_TO_DEG);
      mob.setYRot(yaw);
      mob.setYBodyRot(yaw);
      mob.setYHeadRot(yaw);
      mob.setXRot(Mth.clamp(pitch, -90.0F, 90.0F));
   }

   /**
    * Only mobs that are still alive and not removed get their saved flag back.
    */
   private static void restore(Session s) {
      for (TrackedMob tm : s.tracked) {
         Mob m = tm.mob;
         if (m.isAlive() && !m.isRemoved()) {
            m.setNoAi(tm.prevNoAi);
         }
      }
   }

   public static void clear(MinecraftServer server) {
      synchronized (SESSIONS) {
         // Iterates over a copy of the list and then empties it.
         for (Session s : new ArrayList<>(SESSIONS)) {
            restore(s);
         }

         SESSIONS.clear();
      }
   }

   public static void onPlayerDisconnect(UUID playerId) {
      endSessionsForPlayer(playerId);
   }

   private static void endSessionsForPlayer(UUID playerId) {
      synchronized (SESSIONS) {
         Iterator<Session> it = SESSIONS.iterator();

         while (it.hasNext()) {
            Session s = it.next();
            if (s.playerId.equals(playerId)) {
               restore(s);
               it.remove();
            }
         }
      }
   }
}
