/*
 * Runs a per-player encounter, advanced once per server tick, in which an armored Mannequin is
 * spawned in a ring around the player, closes in, and ends with a roar followed by a crash or
 * disconnect payload, or a direct disconnect. Sessions live in a map keyed by player UUID and
 * cycle WAITING, FAR, CREEPING, CLOSE, then back to WAITING. tick first drops sessions whose
 * player has left, then visits each level's players in shuffled order. tickPlayer gives way to the
 * distant and sighting trackers whenever either is active for that player. Every path that drops a
 * session also discards its mimic in all levels.
 */
package mellow.unsettling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mellow.unsettling.net.WatchClientCrashPayload;
import mellow.unsettling.net.WatchClientDisconnectPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A Mannequin appears far away. Face it long enough and it creeps closer; once it is close the stinger
 * plays, then the client is crashed or disconnected. Ignoring it long enough discards it.
 */
public final class CrashMimicTracker {

	/**
	 * WAITING holds no mimic; the other three phases own a spawned mannequin whose UUID is in
	 * mimicId.
	 */
	private enum Phase {
		WAITING,
		FAR,
		CREEPING,
		CLOSE
	}

	/**
	 * Mutable per-player encounter state; trySpawnFar resets every field before a new encounter,
	 * so values from an earlier mimic never leak into the next one.
	 */
	private static final class Session {
		Phase phase;
		long nextEventTick;

		UUID mimicId;
		int stareTicks;
		int stareRequired;
		int creepStep;
		int creepCooldown;
		int sprintTicks;
		int lookLockTicks;
		/**
		 * Player-to-mimic distance at the previous looking tick in FAR, used to detect approach or
		 * retreat.
		 */
		double lastLookDistance;
		int retreatTicks;
		/**
		 * Horizontal blocks the mimic may still cover during a sprint before it snaps in front of
		 * the player.
		 */
		double sprintAdvanceRemaining;
		/**
		 * When set, the sprint ends in a snap plus stinger instead of the step-count path, and
		 * ignore counting in CREEPING is suspended.
		 */
		boolean pendingSnapAfterSprint;
		int ignoreTicks;
		int closeTicks;
		int contactTicks;

		boolean quitScheduled;
		int quitAtTick;

		/**
		 * The first spawn attempt comes a random pickBetweenTicks gap after now.
		 */
		static Session waiting(int now, RandomSource rnd, WatchConfig cfg) {
			Session s = new Session();
			s.phase = Phase.WAITING;
			s.nextEventTick = now + pickBetweenTicks(rnd, cfg);
			s.quitScheduled = false;
			return s;
		}

		/**
		 * Fields not reset here are only read again after trySpawnFar has reset them, because
		 * WAITING reads nothing but nextEventTick.
		 */
		void rescheduleWait(MinecraftServer server, RandomSource rnd, WatchConfig cfg) {
			this.phase = Phase.WAITING;
			this.mimicId = null;
			this.nextEventTick = server.getTickCount() + pickBetweenTicks(rnd, cfg);
			this.quitScheduled = false;
			this.sprintTicks = 0;
			this.lookLockTicks = 0;
			this.retreatTicks = 0;
			this.pendingSnapAfterSprint = false;
			this.sprintAdvanceRemaining = 0;
			this.ignoreTicks = 0;
		}
	}

	/**
	 * A ConcurrentHashMap, so its iterators are weakly consistent and tick can remove entries
	 * while iterating without ConcurrentModificationException.
	 */
	private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

	/**
	 * 800 consecutive ticks of not looking, about 40 seconds at 20 ticks per second, discards the
	 * mimic.
	 */
	private static final int IGNORE_DESPAWN_TICKS = 800;

	private CrashMimicTracker() {
	}

	/**
	 * Unlike clearServer, this drops sessions without discarding any spawned mannequins.
	 */
	public static void clear() {
		SESSIONS.clear();
	}

	public static void clearServer(MinecraftServer server) {
		for (Session s : SESSIONS.values()) {
			discardMimic(server, s.mimicId);
		}

		SESSIONS.clear();
	}

	/**
	 * Removes the session first, so a later tick cannot touch the departed player's mimic.
	 */
	public static void onPlayerDisconnect(MinecraftServer server, UUID playerId) {
		Session s = SESSIONS.remove(playerId);

		if (s != null) {
			discardMimic(server, s.mimicId);
		}
	}

	/**
	 * True while this player has a crash mimic session past the waiting phase.
	 */
	public static boolean blocksOtherSpawns(UUID playerId) {
		Session s = SESSIONS.get(playerId);

		return s != null && s.phase != Phase.WAITING;
	}

	/**
	 * Once the session is removed, the next tickPlayer creates a fresh WAITING session with a new
	 * random gap.
	 */
	public static void abortForPlayer(ServerPlayer player) {
		Session s = SESSIONS.remove(player.getUUID());

		if (s != null) {
			discardMimic(player.level().getServer(), s.mimicId);
		}
	}

	/** Whether the given entity is the mimic of a crash mimic session past the waiting phase. */
	public static boolean isActiveCrashMimic(UUID mimicId) {
		if (mimicId == null) {
			return false;
		}

		// Linear scan over all sessions; WAITING sessions are skipped even if a stale id matched.
		for (Session s : SESSIONS.values()) {
			if (s.phase != Phase.WAITING && mimicId.equals(s.mimicId)) {
				return true;
			}
		}

		return false;
	}

	/** Skip the wait and open the session on this player immediately. */
	public static void forceStartNow(ServerPlayer player) {
		// Only server levels can host the mimic; anything else is a no-op.
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}

		// Other trackers are aborted first, otherwise the conflict check in tickPlayer would
		// delete this new session on its next tick.
		DistantMimicTracker.abortForPlayer(player);
		SightingMimicTracker.abortForPlayer(player);
		abortForPlayer(player);

		WatchConfig cfg = WatchConfig.get();
		int now = level.getServer().getTickCount();
		Session s = Session.waiting(now, player.getRandom(), cfg);
		s.nextEventTick = now;

		SESSIONS.put(player.getUUID(), s);

		// Spawns immediately even if crashMimicEnabled is false; a failed spawn falls back to a
		// normal random wait.
		trySpawnFar(level, player, s, cfg);
	}

	public static void tick(MinecraftServer server) {
		WatchConfig cfg = WatchConfig.get();

		// With nobody online, every session and mimic is cleared rather than left for players who
		// rejoin.
		if (server.getPlayerList().getPlayers().isEmpty()) {
			clearServer(server);
			return;
		}

		// While disabled, ticking continues only while some encounter is past WAITING, so running
		// encounters still finish; WAITING sessions then return early in tickPlayer.
		if (!cfg.crashMimicEnabled) {
			boolean hasActive = SESSIONS.values().stream().anyMatch(s -> s.phase != Phase.WAITING);

			if (!hasActive) {
				return;
			}
		}

		int now = server.getTickCount();

		Iterator<Map.Entry<UUID, Session>> it = SESSIONS.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<UUID, Session> e = it.next();

			// Sessions of players no longer on the player list are pruned and their mimics
			// discarded.
			if (server.getPlayerList().getPlayer(e.getKey()) == null) {
				discardMimic(server, e.getValue().mimicId);
				it.remove();
			}
		}

		for (ServerLevel level : server.getAllLevels()) {
			// Players are copied to a separate list so shuffling cannot reorder the level's own
			// player collection.
			ArrayList<ServerPlayer> players = new ArrayList<>();

			for (ServerPlayer player : level.players()) {
				players.add(player);
			}

			WatchShuffle.shuffle(players, level.getRandom());

			for (ServerPlayer player : players) {
				tickPlayer(server, level, player, now);
			}
		}
	}

	private static void tickPlayer(MinecraftServer server, ServerLevel level, ServerPlayer player, int now) {
		WatchConfig cfg = WatchConfig.get();
		UUID pid = player.getUUID();

		// Another tracker's active mimic wins: this player's session is dropped and recreated
		// later through computeIfAbsent.
		if (DistantMimicTracker.hasActiveFor(pid) || SightingMimicTracker.hasActiveFor(pid)) {
			Session conflict = SESSIONS.remove(pid);

			if (conflict != null) {
				discardMimic(server, conflict.mimicId);
			}

			return;
		}

		Session s = SESSIONS.computeIfAbsent(pid, k -> Session.waiting(now, player.getRandom(), cfg));

		switch (s.phase) {
			case WAITING -> {
				if (!cfg.crashMimicEnabled) {
					return;
				}

				if (now < s.nextEventTick) {
					return;
				}

				trySpawnFar(level, player, s, cfg);
			}

			case FAR -> tickFar(server, level, player, s, cfg);

			case CREEPING -> tickCreep(level, player, s, cfg);

			case CLOSE -> tickClose(server, level, player, s, cfg);
		}
	}

	/**
	 * The spawn ring is the configured one pulled 8 blocks closer, with a floor of 16 and a width
	 * of at least 8; far 48..64 gives 40..56, while far 10..12 gives 16..24.
	 */
	private static void trySpawnFar(ServerLevel level, ServerPlayer player, Session s, WatchConfig cfg) {
		int min = Math.max(16, cfg.crashMimicFarMinBlocks - 8);
		int max = Math.max(min + 8, cfg.crashMimicFarMaxBlocks - 8);
		Vec3 pos = MannequinUtil.randomRing(level, player, min, max);
		float yRot = MannequinUtil.yawToward(pos, player);
		Mannequin m = MannequinUtil.spawn(level, pos, yRot, "bread", true, false);

		// A failed spawn is treated as a skipped event: the session waits a new random gap.
		if (m == null) {
			s.rescheduleWait(level.getServer(), player.getRandom(), cfg);
			return;
		}

		var rnd = player.getRandom();
		m.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
		m.setItemSlot(EquipmentSlot.CHEST, MannequinUtil.enchantedArmorPiece(Items.NETHERITE_CHESTPLATE, level, rnd));
		m.setItemSlot(EquipmentSlot.LEGS, MannequinUtil.enchantedArmorPiece(Items.NETHERITE_LEGGINGS, level, rnd));
		m.setItemSlot(EquipmentSlot.FEET, MannequinUtil.enchantedArmorPiece(Items.NETHERITE_BOOTS, level, rnd));

		WatchActorTargets.bind(m.getUUID(), player.getUUID());

		s.phase = Phase.FAR;
		s.mimicId = m.getUUID();
		s.stareTicks = 0;
		// Inclusive random threshold: min 40, max 60 gives 40 + nextInt(21), so 40..60; a max
		// below min yields exactly min.
		s.stareRequired = cfg.crashMimicStareTicksMin
				+ player.getRandom().nextInt(Math.max(1, cfg.crashMimicStareTicksMax - cfg.crashMimicStareTicksMin + 1));
		s.creepStep = 0;
		s.creepCooldown = 0;
		s.sprintTicks = 0;
		s.lookLockTicks = 0;
		s.lastLookDistance = 0;
		s.retreatTicks = 0;
		s.sprintAdvanceRemaining = 0;
		s.pendingSnapAfterSprint = false;
		s.ignoreTicks = 0;
		s.closeTicks = 0;
		s.contactTicks = 0;
		s.quitScheduled = false;
		s.quitAtTick = 0;
	}

	private static void tickFar(MinecraftServer server, ServerLevel level, ServerPlayer player, Session s, WatchConfig cfg) {
		Mannequin m = findMannequin(server, s.mimicId);

		// A mimic that is missing, dead or in another level ends the encounter and restarts the
		// wait.
		if (m == null || !m.isAlive() || m.level() != level) {
			discardMimic(server, s.mimicId);
			s.rescheduleWait(server, player.getRandom(), cfg);
			return;
		}

		facePlayer(m, player);

		boolean looking = MannequinUtil.isPlayerLookingAtCrashMimic(level, player, m);

		// Any looking tick resets the ignore count, so only an unbroken look-away of
		// IGNORE_DESPAWN_TICKS despawns it.
		if (looking) {
			s.ignoreTicks = 0;
		} else {
			s.ignoreTicks++;

			if (s.ignoreTicks >= IGNORE_DESPAWN_TICKS) {
				WatchMimicDiscard.discard(level, s.mimicId);
				s.rescheduleWait(server, player.getRandom(), cfg);
				return;
			}
		}

		if (looking) {
			s.stareTicks++;
			double d = player.distanceTo(m);

			// The first looking tick only records a baseline distance; approach and retreat are
			// measured from the second tick on.
			if (s.lookLockTicks <= 0) {
				s.lookLockTicks = 1;
				s.lastLookDistance = d;
				s.retreatTicks = 0;
			} else {
				s.lookLockTicks++;

				// Sustained eye contact: advancing or retreating while looking starts the sprint in.
				if (!s.pendingSnapAfterSprint && s.lookLockTicks >= 6 && d < s.lastLookDistance - 1.6) {
					s.phase = Phase.CREEPING;
					s.creepStep = 0;
					s.creepCooldown = 0;
					s.sprintTicks = 20;
					s.sprintAdvanceRemaining = Math.max(0.0, horizontalDistance(player.position(), m.position()) * 0.25);
					s.pendingSnapAfterSprint = true;
					return;
				}

				// Over 0.12 blocks farther per tick counts as retreating; any other tick decays
				// the count by one, so about six net retreating ticks are needed.
				double delta = d - s.lastLookDistance;

				if (delta > 0.12) {
					s.retreatTicks++;
				} else {
					s.retreatTicks = Math.max(0, s.retreatTicks - 1);
				}

				if (!s.pendingSnapAfterSprint && s.retreatTicks >= 6) {
					s.phase = Phase.CREEPING;
					s.creepStep = 0;
					s.creepCooldown = 0;
					s.sprintTicks = 26;
					s.sprintAdvanceRemaining = Math.max(0.0, horizontalDistance(player.position(), m.position()) * 0.3);
					s.pendingSnapAfterSprint = true;
					return;
				}

				// The baseline advances only when no sprint started, so each comparison is against
				// the previous tick.
				s.lastLookDistance = d;
			}
		} else {
			// Looking away drains stare progress three times faster than looking builds it, and
			// cancels any lock or pending sprint.
			s.stareTicks = Math.max(0, s.stareTicks - 3);
			s.lookLockTicks = 0;
			s.retreatTicks = 0;
			s.pendingSnapAfterSprint = false;
			s.sprintAdvanceRemaining = 0;
		}

		// Example: stareRequired 60 reached gives a 28-tick sprint covering a quarter of the
		// horizontal gap.
		if (s.stareTicks >= s.stareRequired) {
			s.phase = Phase.CREEPING;
			s.creepStep = 0;
			s.creepCooldown = 0;
			s.sprintTicks = 28;
			s.sprintAdvanceRemaining = Math.max(0.0, horizontalDistance(player.position(), m.position()) * 0.25);
			s.pendingSnapAfterSprint = true;
		}
	}

	private static void tickCreep(ServerLevel level, ServerPlayer player, Session s, WatchConfig cfg) {
		Mannequin m = findMannequin(level.getServer(), s.mimicId);

		if (m == null || !m.isAlive() || m.level() != level) {
			discardMimic(level.getServer(), s.mimicId);
			s.rescheduleWait(level.getServer(), player.getRandom(), cfg);
			return;
		}

		// Ignore counting is paused during a sprint, so a sprint cannot end in a despawn.
		if (!s.pendingSnapAfterSprint) {
			boolean looking = MannequinUtil.isPlayerLookingAtCrashMimic(level, player, m);

			if (looking) {
				s.ignoreTicks = 0;
			} else {
				s.ignoreTicks++;

				if (s.ignoreTicks >= IGNORE_DESPAWN_TICKS) {
					WatchMimicDiscard.discard(level, s.mimicId);
					s.rescheduleWait(level.getServer(), player.getRandom(), cfg);
					return;
				}
			}
		}

		// Slow creep with pauses between steps; larger steps and shorter pauses while sprinting.
		double snapR = Mth.clamp(cfg.crashMimicNearTriggerBlocks * 0.36, 1.8, 3.5);
		// Example: near trigger 8 gives radius 2.88; 5 clamps up to 1.8 and 12 clamps down to 3.5.
		double snapSq = snapR * snapR;

		// Entering the radius switches to CLOSE without the stinger; tickClose then waits for
		// contact.
		if (player.distanceToSqr(m) < snapSq) {
			s.phase = Phase.CLOSE;
			teleportInFront(level, player, m);
			return;
		}

		s.creepCooldown--;

		if (s.sprintTicks > 0) {
			s.sprintTicks--;
		}

		// A sprint that runs out of ticks before covering its distance still ends in a snap and
		// the stinger.
		if (s.pendingSnapAfterSprint && s.sprintTicks <= 0) {
			s.pendingSnapAfterSprint = false;
			s.phase = Phase.CLOSE;
			teleportInFront(level, player, m);
			triggerStingerAndQuit(level.getServer(), level, player, s, cfg);
			return;
		}

		if (s.creepCooldown > 0) {
			facePlayer(m, player);
			return;
		}

		Vec3 toP = player.position().subtract(m.position());
		double len = Math.sqrt(toP.x * toP.x + toP.z * toP.z);

		// Near-zero horizontal separation would divide by zero below, so it is treated as arrival.
		if (len < 0.001) {
			s.phase = Phase.CLOSE;
			teleportInFront(level, player, m);
			return;
		}

		double sprintMul = s.sprintTicks > 0 ? 2.6 : 1.0;
		double maxStep = cfg.crashMimicCreepStepCenti / 100.0;
		// Example: step 50 centi gives 0.5; sprinting multiplies by 2.6 to 1.3, and with len 20
		// the cap 20*0.35*2.6 = 18.2 leaves a step of 1.3.
		double step = Math.min(maxStep * sprintMul, len * 0.35 * sprintMul);

		if (s.pendingSnapAfterSprint) {
			step = Math.min(step, Math.max(0.0, s.sprintAdvanceRemaining));
		}

		// Example: pause 9 becomes max(2, 3) = 3 ticks while sprinting, otherwise 9.
		s.creepCooldown = s.sprintTicks > 0 ? Math.max(2, cfg.crashMimicCreepPauseTicks / 3) : cfg.crashMimicCreepPauseTicks;

		Vec3 dir = new Vec3(toP.x / len, 0, toP.z / len).scale(step);
		Vec3 next = m.position().add(dir);

		// The height lookup starts at the top of the logical height, so the mimic lands on the
		// highest motion-blocking surface, leaves ignored.
		BlockPos col = BlockPos.containing(next.x, level.getLogicalHeight() - 1, next.z);
		BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, col);
		m.setPos(next.x, ground.getY(), next.z);

		facePlayer(m, player);

		if (s.pendingSnapAfterSprint) {
			s.sprintAdvanceRemaining = Math.max(0.0, s.sprintAdvanceRemaining - step);

			// Covering the whole sprint distance ends the sprint early with the snap and stinger.
			if (s.sprintAdvanceRemaining <= 0.001) {
				s.pendingSnapAfterSprint = false;
				s.phase = Phase.CLOSE;
				teleportInFront(level, player, m);
				triggerStingerAndQuit(level.getServer(), level, player, s, cfg);
				return;
			}
		}

		s.creepStep++;

		// Using up the configured step count moves to CLOSE, again without the stinger.
		if (s.creepStep >= cfg.crashMimicCreepSteps) {
			s.phase = Phase.CLOSE;
			teleportInFront(level, player, m);
		}
	}

	private static void tickClose(MinecraftServer server, ServerLevel level, ServerPlayer player, Session s, WatchConfig cfg) {
		Mannequin m = findMannequin(server, s.mimicId);

		if (m == null || !m.isAlive() || m.level() != level) {
			discardMimic(server, s.mimicId);
			s.rescheduleWait(server, player.getRandom(), cfg);
			return;
		}

		facePlayer(m, player);

		// After the stinger, the mimic just keeps facing the player until quitAtTick, then the
		// effect fires and the session returns to WAITING.
		if (s.quitScheduled) {
			if (server.getTickCount() >= s.quitAtTick) {
				applyQuitEffect(player, cfg);
				WatchMimicDiscard.discard(level, s.mimicId);
				s.mimicId = null;
				s.phase = Phase.WAITING;
				s.quitScheduled = false;
				s.nextEventTick = server.getTickCount() + pickBetweenTicks(player.getRandom(), cfg);
			}

			return;
		}

		s.closeTicks++;

		AABB pb = player.getBoundingBox();
		AABB mb = m.getBoundingBox();

		// Touching or nearly touching bounding boxes count as contact.
		boolean overlap = pb.distanceToSqr(mb) < 0.06 || pb.intersects(mb);

		if (overlap) {
			s.contactTicks++;

			// Contact must last crashMimicContactTicks consecutive ticks; any gap resets the
			// count.
			if (s.contactTicks >= cfg.crashMimicContactTicks) {
				triggerStingerAndQuit(server, level, player, s, cfg);
				return;
			}
		} else {
			s.contactTicks = 0;
		}

		// If contact never triggers in time, the mimic is removed quietly and a new wait begins.
		if (s.closeTicks > cfg.crashMimicCloseTimeoutTicks) {
			WatchMimicDiscard.discard(level, s.mimicId);
			s.mimicId = null;
			s.phase = Phase.WAITING;
			s.quitScheduled = false;
			s.nextEventTick = server.getTickCount() + pickBetweenTicks(player.getRandom(), cfg);
		}
	}

	/**
	 * Sends the crash or disconnect payload only if the client can receive that type; otherwise
	 * falls through to a server-side disconnect.
	 */
	private static void applyQuitEffect(ServerPlayer player, WatchConfig cfg) {
		if (cfg.crashMimicCrashClient) {
			if (ServerPlayNetworking.canSend(player, WatchClientCrashPayload.TYPE)) {
				ServerPlayNetworking.send(player, WatchClientCrashPayload.INSTANCE);
				return;
			}
		} else {
			if (ServerPlayNetworking.canSend(player, WatchClientDisconnectPayload.TYPE)) {
				ServerPlayNetworking.send(player, WatchClientDisconnectPayload.INSTANCE);
				return;
			}
		}

		player.connection.disconnect(Component.literal("A cold hand closed around your heart."));
	}

	private static void triggerStingerAndQuit(MinecraftServer server, ServerLevel level, ServerPlayer player, Session s, WatchConfig cfg) {
		// Repeat calls within one encounter play no second roar and keep the first quit time.
		if (s.quitScheduled) {
			return;
		}

		// Warden roar stinger at the player's position.
		level.playSound(
				null,
				player.getX(),
				player.getY(),
				player.getZ(),
				SoundEvents.WARDEN_ROAR,
				SoundSource.HOSTILE,
				cfg.crashMimicStingerVolume,
				0.72f
		);

		s.quitScheduled = true;
		// Example: 1.5 seconds gives ceil(30) = 30 ticks; zero or tiny delays are raised to 2
		// ticks.
		s.quitAtTick = server.getTickCount() + Math.max(2, Mth.ceil(cfg.crashMimicEffectDelaySeconds * 20.0));
		s.contactTicks = 0;
		s.closeTicks = 0;
	}

	/**
	 * Puts the mimic 0.55 blocks ahead of the player's feet along the horizontal look direction,
	 * using +Z when looking straight up or down.
	 */
	private static void teleportInFront(ServerLevel level, ServerPlayer player, Mannequin m) {
		Vec3 look = player.getLookAngle();
		double lx = look.x;
		double lz = look.z;
		double flat = Math.sqrt(lx * lx + lz * lz);

		if (flat < 0.001) {
			lx = 0;
			lz = 1;
			flat = 1;
		}

		lx /= flat;
		lz /= flat;

		Vec3 feet = player.position();
		Vec3 target = feet.add(lx * 0.55, 0, lz * 0.55);

		BlockPos col = BlockPos.containing(target.x, level.getLogicalHeight() - 1, target.z);
		BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, col);
		m.setPos(target.x, ground.getY(), target.z);

		facePlayer(m, player);
	}

	private static double horizontalDistance(Vec3 a, Vec3 b) {
		double dx = a.x - b.x;
		double dz = a.z - b.z;
		return Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * Computes yaw and pitch from eye to eye, then eases toward them each call: 42% of the way for
	 * yaw, 48% for head yaw, and 28% for pitch, which is clamped to -22..28 degrees.
	 */
	private static void facePlayer(Mannequin m, ServerPlayer player) {
		Vec3 eyeM = m.getEyePosition(1f);
		Vec3 eyeP = player.getEyePosition(1f);
		Vec3 look = eyeP.subtract(eyeM);
		double ll = look.length();

		if (ll > 1.0E-3) {
			look = look.scale(1.0 / ll);
		} else {
			look = new Vec3(0, 0, 1);
		}

		float yaw = (float) (Mth.atan2(look.z, look.x) * Mth.RAD_TO_DEG) - 90f;
		float pitch = (float) (-Math.asin(Mth.clamp(look.y, -1, 1)) * Mth.RAD_TO_DEG);

		// Ease the rotation toward the player instead of snapping to it.
		final float snap = 0.42f;

		float y = Mth.rotLerp(snap, m.getYRot(), yaw);
		m.setYRot(y);
		m.setYBodyRot(y);
		m.setYHeadRot(Mth.rotLerp(snap + 0.06f, m.getYHeadRot(), yaw));
		m.setXRot(Mth.lerp(0.28f, m.getXRot(), Mth.clamp(pitch, -22, 28)));
	}

	/**
	 * Searches every level because the session does not record which level the mimic is in; a
	 * non-Mannequin with that UUID counts as missing.
	 */
	private static Mannequin findMannequin(MinecraftServer server, UUID mimicId) {
		if (mimicId == null) {
			return null;
		}

		for (ServerLevel l : server.getAllLevels()) {
			Entity e = l.getEntity(mimicId);

			if (e instanceof Mannequin man) {
				return man;
			}
		}

		return null;
	}

	/**
	 * Discards in every level for the same reason; a null id means no mimic was ever spawned.
	 */
	private static void discardMimic(MinecraftServer server, UUID mimicId) {
		if (mimicId == null) {
			return;
		}

		for (ServerLevel l : server.getAllLevels()) {
			WatchMimicDiscard.discard(l, mimicId);
		}
	}

	/**
	 * Inclusive range: min 6000, max 12000 gives 6000 + nextInt(6001); a max at or below min
	 * yields min or min + 1.
	 */
	private static int pickBetweenTicks(RandomSource rnd, WatchConfig cfg) {
		int lo = cfg.crashMimicMinTicksBetween;
		int hi = Math.max(lo + 1, cfg.crashMimicMaxTicksBetween);

		return lo + rnd.nextInt(hi - lo + 1);
	}
}
