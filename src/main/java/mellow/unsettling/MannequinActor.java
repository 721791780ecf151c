package mellow.unsettling;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Moves the mimics bound to a player: each faces its player every tick, and, while mimic
 * movement is on, now and then takes a short wander step, or strafes sideways when its player is
 * close. Fleeing mimics and active crash mimics are moved by their own trackers.
 */
final class MannequinActor {
	/** Tension stops growing here; the trackers' +55% flee radius is reached at about 197. */
	private static final int MAX_TENSION = 200;
	private static final double WANDER_SPEED = 0.12;
	private static final double STRAFE_SPEED = 0.16;

	/**
	 * moveTicks counts down the current step, pauseTicks the rest before the next. strafeSide (+1
	 * or -1) is kept between strafes, so a mimic tends to keep drifting the same way.
	 */
	private static final class Motion {
		int pauseTicks;
		int moveTicks;
		double dirX;
		double dirZ;
		int strafeSide = 1;
	}

	private static final Map<UUID, Motion> MOTION = new HashMap<>();
	private static final Map<UUID, Integer> TENSION = new HashMap<>();

	private MannequinActor() {}

	static int getChaseTension(UUID mimicId) {
		return TENSION.getOrDefault(mimicId, 0);
	}

	static void clearStrafeFor(UUID mimicId) {
		MOTION.remove(mimicId);
		TENSION.remove(mimicId);
	}

	static void clearMotionState() {
		MOTION.clear();
		TENSION.clear();
	}

	static void tick(MinecraftServer server) {
		WatchConfig cfg = WatchConfig.get();
		for (Map.Entry<UUID, UUID> bind : WatchActorTargets.snapshot()) {
			UUID id = bind.getKey();
			ServerPlayer player = server.getPlayerList().getPlayer(bind.getValue());
			if (player == null || MimicFlee.isFleeing(id) || CrashMimicTracker.isActiveCrashMimic(id)) {
				continue;
			}
			ServerLevel level = player.level();
			Entity e = level.getEntity(id);
			if (!(e instanceof Mannequin m) || !m.isAlive()) {
				continue;
			}
			double dist = m.distanceTo(player);
			updateTension(id, dist, cfg, server.getTickCount());
			// Heavy-stare sighting mimics only stand and face until they flee.
			if (cfg.mannequinBehaviourEnabled && !SightingMimicTracker.isHeavyStare(id)) {
				move(level, m, player, dist, cfg);
			}
			face(m, player);
		}
	}

	/** +1 a tick within mid range, +1 every third tick within far range, else it ebbs by 1. */
	private static void updateTension(UUID id, double dist, WatchConfig cfg, int now) {
		int t = TENSION.getOrDefault(id, 0);
		if (dist <= cfg.mimicAwarenessMidBlocks) {
			t++;
		} else if (dist <= cfg.mimicAwarenessFarBlocks) {
			if (now % 3 == 0) {
				t++;
			}
		} else {
			t--;
		}
		t = Math.max(0, Math.min(MAX_TENSION, t));
		if (t == 0) {
			TENSION.remove(id);
		} else {
			TENSION.put(id, t);
		}
	}

	private static void move(ServerLevel level, Mannequin m, ServerPlayer player, double dist, WatchConfig cfg) {
		Motion mo = MOTION.computeIfAbsent(m.getUUID(), k -> new Motion());
		RandomSource rnd = m.getRandom();
		boolean close = dist <= cfg.mimicAwarenessMidBlocks;
		if (mo.moveTicks <= 0) {
			if (mo.pauseTicks > 0) {
				mo.pauseTicks--;
				return;
			}
			if (close) {
				// Sideways to the player: perpendicular to the line between them.
				if (rnd.nextFloat() < 0.35F) {
					mo.strafeSide = -mo.strafeSide;
				}
				Vec3 to = player.position().subtract(m.position());
				double len = Math.max(1.0E-3, Math.sqrt(to.x * to.x + to.z * to.z));
				mo.dirX = -to.z / len * mo.strafeSide;
				mo.dirZ = to.x / len * mo.strafeSide;
				mo.moveTicks = 10 + rnd.nextInt(16);
				mo.pauseTicks = 20 + rnd.nextInt(40);
			} else {
				// A short step somewhere, then a long stillness.
				double a = rnd.nextDouble() * Math.PI * 2;
				mo.dirX = Math.cos(a);
				mo.dirZ = Math.sin(a);
				mo.moveTicks = 4 + rnd.nextInt(6);
				mo.pauseTicks = 60 + rnd.nextInt(100);
			}
		}
		mo.moveTicks--;
		double speed = close ? STRAFE_SPEED : WANDER_SPEED;
		double nx = m.getX() + mo.dirX * speed;
		double nz = m.getZ() + mo.dirZ * speed;
		// Y follows the ground; there is no pathfinding beyond that.
		BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				BlockPos.containing(nx, level.getLogicalHeight() - 1, nz));
		m.setPos(nx, ground.getY(), nz);
	}

	/** Eases toward the player's eyes, so a turn takes a few ticks. */
	private static void face(Mannequin m, ServerPlayer player) {
		Vec3 look = player.getEyePosition(1.0F).subtract(m.getEyePosition(1.0F));
		double len = look.length();
		if (len < 1.0E-3) {
			return;
		}
		float yaw = MannequinUtil.yawToward(m.position(), player);
		float pitch = (float) (-Math.asin(Mth.clamp(look.y / len, -1.0, 1.0)) * Mth.RAD_TO_DEG);
		float y = Mth.rotLerp(0.35F, m.getYRot(), yaw);
		m.setYRot(y);
		m.setYBodyRot(y);
		m.setYHeadRot(y);
		m.setXRot(Mth.lerp(0.3F, m.getXRot(), Mth.clamp(pitch, -30.0F, 30.0F)));
	}
}
