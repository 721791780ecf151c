package mellow.unsettling;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** A mimic that was seen walks away, to cover or out past a ring around its player, then vanishes. */
final class MimicFlee {
	/** 30 seconds: a mimic that is still in the open by then vanishes where it stands. */
	private static final int MAX_FLEE_TICKS = 600;
	/** Blocks per tick at zero tension, a brisk walk. */
	private static final double BASE_SPEED = 0.3;
	/** Close enough to the cover spot to count as arrived. */
	private static final double ARRIVE_DISTANCE = 0.75;
	/** A mimic already past the ring still walks at least this far before vanishing. */
	private static final int MIN_WALK = 6;

	/**
	 * cover is null when no hidden spot was found; the mimic then walks straight away from the
	 * player until it is ringDistance blocks from them.
	 */
	private static final class Flight {
		final UUID playerId;
		final ServerLevel level;
		final Vec3 cover;
		final double ringDistance;
		final double speed;
		int ticks;

		Flight(UUID playerId, ServerLevel level, Vec3 cover, double ringDistance, double speed) {
			this.playerId = playerId;
			this.level = level;
			this.cover = cover;
			this.ringDistance = ringDistance;
			this.speed = speed;
		}
	}

	private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();

	private MimicFlee() {}

	static void start(ServerPlayer player, Mannequin m, int fleeRingMin, int fleeRingMax, int tension) {
		ServerLevel level = player.level();
		var rnd = player.getRandom();
		Vec3 cover = MannequinUtil.findCoverFootPos(level, player, m.position(), rnd, 24);
		double ring = fleeRingMin + rnd.nextInt(Math.max(1, fleeRingMax - fleeRingMin));
		// Distance grows visibly even when the mimic already stands past the ring.
		ring = Math.max(ring, m.distanceTo(player) + MIN_WALK);
		// Same scale as the trackers' flee radius: 0.28% per tension point, at most +55%.
		double speed = BASE_SPEED * (1.0 + Math.min(0.55, tension * 0.0028));
		MimicStare.clearStare(m.getUUID());
		FLIGHTS.put(m.getUUID(), new Flight(player.getUUID(), level, cover, ring, speed));
	}

	static boolean isFleeing(UUID mimicId) {
		return FLIGHTS.containsKey(mimicId);
	}

	static void cancel(UUID mimicId) {
		FLIGHTS.remove(mimicId);
	}

	static void clear(MinecraftServer server) {
		// Copied because each discard cancels its own flight.
		for (Map.Entry<UUID, Flight> e : Map.copyOf(FLIGHTS).entrySet()) {
			WatchMimicDiscard.discard(e.getValue().level, e.getKey());
		}
		FLIGHTS.clear();
	}

	static void tick(MinecraftServer server) {
		for (Map.Entry<UUID, Flight> e : Map.copyOf(FLIGHTS).entrySet()) {
			UUID id = e.getKey();
			Flight f = e.getValue();
			Entity entity = f.level.getEntity(id);
			// Removed by something else: only the flight is forgotten.
			if (!(entity instanceof Mannequin m) || !m.isAlive()) {
				FLIGHTS.remove(id);
				continue;
			}
			ServerPlayer player = server.getPlayerList().getPlayer(f.playerId);
			f.ticks++;
			if (player == null || player.level() != f.level || f.ticks > MAX_FLEE_TICKS || arrived(m, player, f)) {
				WatchMimicDiscard.discard(f.level, id);
				continue;
			}
			Vec3 dir = f.cover != null
					? f.cover.subtract(m.position())
					: m.position().subtract(player.position());
			double len = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
			if (len < 1.0E-3) {
				// Standing on the player's column: any direction is away.
				dir = new Vec3(1, 0, 0);
				len = 1;
			}
			// Never overshoots the cover spot.
			double step = f.cover != null ? Math.min(f.speed, len) : f.speed;
			double nx = m.getX() + dir.x / len * step;
			double nz = m.getZ() + dir.z / len * step;
			BlockPos ground = f.level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					BlockPos.containing(nx, f.level.getLogicalHeight() - 1, nz));
			m.setPos(nx, ground.getY(), nz);
			// Faces where it walks, not the player.
			float yaw = (float) (Mth.atan2(dir.z, dir.x) * Mth.RAD_TO_DEG) - 90.0F;
			m.setYRot(yaw);
			m.setYBodyRot(yaw);
			m.setYHeadRot(yaw);
			m.setXRot(0.0F);
		}
	}

	private static boolean arrived(Mannequin m, ServerPlayer player, Flight f) {
		if (f.cover != null) {
			double dx = m.getX() - f.cover.x;
			double dz = m.getZ() - f.cover.z;
			return dx * dx + dz * dz <= ARRIVE_DISTANCE * ARRIVE_DISTANCE;
		}
		return m.distanceTo(player) >= f.ringDistance;
	}
}
