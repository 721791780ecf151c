/*
 * Static entry points that each run one scare or test effect for a single server player. The
 * effects include sounds at or near the player, a short darkness effect, a door toggle, a short
 * tunnel dug into nearby stone, and hand-offs to the mimic, tab-ghost and ambient trackers.
 * Effects spread over time, such as footsteps and repeated sounds, are queued on WatchScheduler as
 * lambdas that capture the player. Debug entry points and disabled mimic spawners report back to
 * the player through a system chat message. The miner path finds a wall with findTunnelWallEntry,
 * picks a direction with horizontalDirectionFeetTo, then carves one two-block slice per step.
 */
package mellow.unsettling;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WatchEffects {

	private WatchEffects() {}

	private static ServerLevel levelOf(ServerPlayer player) {
		return player.level();
	}

	public static void clearManagedEntities(MinecraftServer server) {
		// Resets the trackers and discards marked entities and all mannequins in every level.
		WatchManagedEntities.clearServer(server);
	}

	public static void sightings(ServerPlayer player) {
		// When the config flag is off, the player only gets a chat notice and nothing spawns.
		if (!WatchConfig.get().sightingMimicSpawnsEnabled) {
			player.sendSystemMessage(Component.literal("watch: sighting mimic spawns are disabled in watch.json."), false);
			return;
		}
		// Any crash mimic running for this player is aborted before the sighting spawns.
		CrashMimicTracker.abortForPlayer(player);
		SightingMimicTracker.spawnSighting(player, MannequinUtil.pickProfileName(player.getRandom()));
	}

	/** Triggers a mob stare around the player and reports how many mobs were affected. */
	public static void mobStareFreeze(ServerPlayer player) {
		// A count of zero gets its own message instead of "0 mob(s)".
		int n = MobStareFreeze.trigger(player);
		if (n == 0) {
			player.sendSystemMessage(Component.literal("watch: mob_stare, no mobs in range."), false);
		} else {
			player.sendSystemMessage(Component.literal("watch: mob_stare " + n + " mob(s)."), false);
		}
	}

	public static void scare(ServerPlayer player) {
		ServerLevel level = levelOf(player);
		// The null first argument excludes no player, so everyone in range hears it. A volume of 6
		// carries much farther than volume 1, and a pitch of 0.55 lowers the heartbeat.
		level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 6f, 0.55f);
		// Darkness lasts 40 ticks, two seconds at 20 ticks per second, at amplifier 0. The flags
		// mean not ambient, no particles, and icon shown.
		player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false, true));
	}

	/** Wolf pack — plays a growl from each tamed wolf in range. */
	public static void wolves(ServerPlayer player) {
		ServerLevel level = levelOf(player);
		// Grows the player's box by 18 blocks on each horizontal side and by 10 blocks up and
		// down.
		AABB box = player.getBoundingBox().inflate(18, 10, 18);
		// The predicate keeps only tamed animals, and the type check then skips any that are not
		// wolves.
		for (TamableAnimal mob : level.getEntitiesOfClass(TamableAnimal.class, box, TamableAnimal::isTame)) {
			if (mob.getType() != EntityTypes.WOLF) {
				continue;
			}
			// Pitch falls between 0.75 and 1.1. If the id is missing, WatchSounds substitutes the
			// note block pling.
			mob.playSound(WatchSounds.byVanillaId("entity.wolf.growl"), 1.1f, 0.75f + player.getRandom().nextFloat() * 0.35f);
		}
	}

	/** Hidden cave entrance (cave ambience oneoff). */
	public static void entrance(ServerPlayer player) {
		ServerLevel level = levelOf(player);
		level.playSound(null, player.blockPosition(), WatchSounds.byVanillaId("ambient.cave"), SoundSource.AMBIENT, 1.2f, 0.9f + player.getRandom().nextFloat() * 0.2f);
	}

	public static void captions(ServerPlayer player) {
		ServerLevel level = levelOf(player);
		// Played at the player's exact coordinates, not at a block position, at a soft volume of
		// 0.38.
		level.playSound(null, player.getX(), player.getY(), player.getZ(), WatchSounds.byVanillaId("block.note_block.harp"), SoundSource.PLAYERS, 0.38f, 1.0f);
	}

	/** Fake join — spawns a tab-list ghost. */
	public static void fakeJoin(ServerPlayer target) {
		// Uses the server of the player's level; the player's random only seeds the ghost.
		WatchTabGhost.spawn(levelOf(target).getServer(), target.getRandom());
	}

	/** Digs a 5–8 block horizontal mini-tunnel from a nearby wall, sometimes with one turn, ending in a cobblestone cap. */
	public static void miner(ServerPlayer player) {
		ServerLevel level = levelOf(player);
		RandomSource rnd = player.getRandom();
		BlockPos feet = player.blockPosition();
		// A null result means no wall was found within 20 blocks in any direction, and the world
		// is left unchanged.
		BlockPos wall = findTunnelWallEntry(level, feet, rnd);
		if (wall == null) {
			return;
		}
		// The wall lies straight out from the feet along one axis, so this recovers the direction
		// it was found in.
		Direction forward = horizontalDirectionFeetTo(feet, wall);
		// Gives a length of 5 to 8 slices.
		int totalLen = 5 + rnd.nextInt(4);
		// Lengths 7 and 8 end in two cobblestone slices, and lengths 5 and 6 in one. For example,
		// length 8 carves 6 open slices, then 2 caps.
		int cobbleSlices = totalLen >= 7 ? 2 : 1;
		int airLen = totalLen - cobbleSlices;
		int turnAt = -1;
		if (rnd.nextFloat() < 0.42f) {
			// The turn step is 2, 3 or 4. The slice at that step still lies on the old line; only
			// the cursor move after it uses the new direction. With length 5 and a turn at step 4,
			// the tunnel therefore stays straight.
			turnAt = 2 + rnd.nextInt(3);
		}
		Direction dir = forward;
		BlockPos cursor = wall;
		for (int step = 0; step < totalLen; step++) {
			if (turnAt >= 0 && step == turnAt) {
				dir = rnd.nextBoolean() ? dir.getClockWise() : dir.getCounterClockWise();
			}
			// Every slice from airLen onward is a cap, so the cobblestone always sits at the far
			// end.
			boolean cap = step >= airLen;
			carveMiniTunnelSlice(level, player, cursor, cap);
			cursor = cursor.relative(dir);
		}
	}

	/**
	 * Picks the axis with the larger offset, and a tie goes to X. For example, dx 3 and dz -3
	 * gives EAST, and the same column gives NORTH.
	 */
	private static Direction horizontalDirectionFeetTo(BlockPos feet, BlockPos target) {
		int dx = target.getX() - feet.getX();
		int dz = target.getZ() - feet.getZ();
		if (dx == 0 && dz == 0) {
			return Direction.NORTH;
		}
		if (Math.abs(dx) >= Math.abs(dz)) {
			return dx > 0 ? Direction.EAST : Direction.WEST;
		}
		return dz > 0 ? Direction.SOUTH : Direction.NORTH;
	}

	private static BlockPos findTunnelWallEntry(ServerLevel level, BlockPos feet, RandomSource rnd) {
		Direction[] horiz = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
		// A Fisher–Yates shuffle, so the direction searched first is random.
		for (int i = horiz.length - 1; i > 0; i--) {
			int j = rnd.nextInt(i + 1);
			Direction t = horiz[i];
			horiz[i] = horiz[j];
			horiz[j] = t;
		}
		for (Direction forward : horiz) {
			// Each direction is searched fully before the next, so a hit at 15 blocks in an early
			// direction beats one at 2 blocks in a later direction.
			for (int dist = 2; dist <= 20; dist++) {
				BlockPos wall = feet.relative(forward, dist);
				if (tunnelableFaceColumn(level, wall) && spaceTowardPlayer(level, wall, forward)) {
					return wall;
				}
			}
		}
		return null;
	}

	/**
	 * The lower block must be carvable, while the upper one may also be air, so a one-block-high
	 * ledge still qualifies.
	 */
	private static boolean tunnelableFaceColumn(ServerLevel level, BlockPos base) {
		BlockState lower = level.getBlockState(base);
		BlockState upper = level.getBlockState(base.above());
		if (!carvableSolid(lower)) {
			return false;
		}
		return carvableSolid(upper) || upper.isAir();
	}

	private static boolean spaceTowardPlayer(ServerLevel level, BlockPos wall, Direction forwardIntoWall) {
		// The block just in front of the face on the player's side counts as open if it, or the
		// block above or below it, is air.
		BlockPos back = wall.relative(forwardIntoWall.getOpposite());
		return level.getBlockState(back).isAir() || level.getBlockState(back.above()).isAir() || level.getBlockState(back.below()).isAir();
	}

	private static boolean carvableSolid(BlockState state) {
		// Excludes air and any block with a fluid, which includes waterlogged blocks.
		if (state.isAir() || !state.getFluidState().isEmpty()) {
			return false;
		}
		return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
	}

	private static void carveMiniTunnelSlice(ServerLevel level, ServerPlayer player, BlockPos base, boolean cobbleCap) {
		BlockPos upper = base.above();
		// Caps overwrite both blocks whatever they hold, fluids included.
		if (cobbleCap) {
			// UPDATE_ALL updates neighbours and sends the change to clients.
			level.setBlock(base, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
			level.setBlock(upper, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
			return;
		}
		// Open slices clear only pickaxe-mineable blocks without fluid, so a block like dirt stays
		// in the tunnel.
		clearForTunnel(level, player, base);
		clearForTunnel(level, player, upper);
	}

	private static void clearForTunnel(ServerLevel level, ServerPlayer player, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.isAir() || !state.getFluidState().isEmpty()) {
			return;
		}
		if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
			// Breaks without dropping items, with the player passed as the breaking entity.
			level.destroyBlock(pos, false, player);
		}
	}

	/**
	 * Randomized footsteps matching the ground block near (not locked to) the player — varied count, spread samples, short gaps.
	 */
	public static void steps(ServerPlayer player) {
		ServerLevel level = levelOf(player);
		MinecraftServer server = level.getServer();
		if (server == null) {
			return;
		}
		RandomSource rnd = player.getRandom();
		BlockPos onPos = player.getOnPos();
		BlockState ground = level.getBlockState(onPos);
		// If the block under getOnPos is air, retries with the block directly below the feet.
		if (ground.isAir()) {
			onPos = player.blockPosition().below();
			ground = level.getBlockState(onPos);
		}
		// Stone steps are used when both lookups hit air.
		SoundType soundType = ground.isAir() ? SoundType.STONE : ground.getSoundType();
		SoundEvent stepSound = soundType.getStepSound();
		int count = pickStepCount(rnd, level);
		for (int i = 0; i < count; i++) {
			// Delays are i times 1 or 2 ticks, counted from now. For example, picks of 1, 2 and 1
			// give delays 0, 2 and 2, so two steps can fall on the same tick.
			int delay = i * (1 + rnd.nextInt(2));
			WatchScheduler.schedule(server, delay, () -> playOneFootstepNearPlayer(player, level, stepSound));
		}
	}

	private static int pickStepCount(RandomSource rnd, ServerLevel level) {
		// Odds are 10% for one step, 14% for two, 16% for three, 18% for four and 42% for five.
		int r = rnd.nextInt(100);
		int n;
		if (r < 10) {
			n = 1;
		} else if (r < 24) {
			n = 2;
		} else if (r < 40) {
			n = 3;
		} else if (r < 58) {
			n = 4;
		} else {
			n = 5;
		}
		// In a spooky mood there is a 38% chance of one extra step, so the count tops out at 6.
		if (WatchAmbientMood.isSpooky(level) && n < 6 && rnd.nextFloat() < 0.38f) {
			n++;
		}
		return n;
	}

	private static void playOneFootstepNearPlayer(ServerPlayer player, ServerLevel level, SoundEvent stepSound) {
		// The player may have died or changed level during the delay; the step is then dropped.
		if (!player.isAlive() || player.level() != level) {
			return;
		}
		RandomSource rnd = player.getRandom();
		// Offsets each step by up to 1.4 blocks in X and Z, and 0.02 upward.
		Vec3 o = player.position().add((rnd.nextDouble() - 0.5) * 2.8, 0.02, (rnd.nextDouble() - 0.5) * 2.8);
		level.playSound(null, BlockPos.containing(o), stepSound, SoundSource.PLAYERS, 0.32f, 0.85f + rnd.nextFloat() * 0.22f);
	}

	/** Toggles the first door in range that the player is not looking at — {@code force} skips the view check. */
	public static void doors(ServerPlayer player, boolean force) {
		ServerLevel level = levelOf(player);
		BlockPos center = player.blockPosition();
		// The scan covers a box 21 wide, 8 tall and 21 deep, from one block below the feet to six
		// above.
		BlockPos min = center.offset(-10, -1, -10);
		BlockPos max = center.offset(10, 6, 10);
		Vec3 eye = player.getEyePosition(1.0f);
		Vec3 look = player.getViewVector(1.0f).normalize();

		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			BlockState state = level.getBlockState(pos);
			if (!(state.getBlock() instanceof DoorBlock door)) {
				continue;
			}
			// Only lower halves pass, so each door is considered once.
			if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
				continue;
			}
			Vec3 doorCenter = Vec3.atCenterOf(pos);
			Vec3 to = doorCenter.subtract(eye).normalize();
			// A dot product above 0.82 means the door is within about 35 degrees of the view
			// centre. Those doors are skipped unless force is set.
			if (!force && look.dot(to) > 0.82) {
				continue;
			}
			boolean open = !state.getValue(DoorBlock.OPEN);
			door.setOpen(player, level, state, pos, open);
			// Stops at the first toggled door, so at most one door changes per call.
			break;
		}
	}

	public static void distant(ServerPlayer player, String nameOrRandom) {
		if (!WatchConfig.get().distantMimicEnabled) {
			player.sendSystemMessage(Component.literal("watch: distant mimic is disabled in watch.json."), false);
			return;
		}
		CrashMimicTracker.abortForPlayer(player);
		// A null name, or "random" in any letter case, gets a random profile name.
		String name = nameOrRandom == null || nameOrRandom.equalsIgnoreCase("random")
				? MannequinUtil.pickProfileName(player.getRandom())
				: nameOrRandom;
		DistantMimicTracker.spawnFor(player, name);
	}

	public static void distantChase(ServerPlayer player) {
		if (!WatchConfig.get().distantMimicEnabled) {
			player.sendSystemMessage(Component.literal("watch: distant mimic is disabled in watch.json."), false);
			return;
		}
		// Unlike distant, no crash mimic is aborted here.
		DistantMimicTracker.forceFlee(player);
	}

	/** Same sound the ambient scheduler uses — one immediate test. */
	public static void blockWorkTest(ServerPlayer player) {
		// Does nothing when the player's level is not a ServerLevel.
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		AmbientBlockWorkSounds.forceBurstFor(level.getServer(), player);
		player.sendSystemMessage(Component.literal("watch: break_place_sound — mixed break/place; next auto rescheduled."), false);
	}

	/** Break (mining) sounds only — one to three repeats with short random gaps. */
	public static void breakSoundTest(ServerPlayer player) {
		// The method reference is run as the Consumer for each scheduled repeat.
		scheduleFootingSoundRepeats(player, AmbientBlockWorkSounds::playTestBreak, "/unsettling debug break_sound");
	}

	/** Place sounds only — one to three repeats with short random gaps. */
	public static void placeSoundTest(ServerPlayer player) {
		scheduleFootingSoundRepeats(player, AmbientBlockWorkSounds::playTestPlace, "/unsettling debug place_sound");
	}

	/** Pickup / inventory crunch sound — once. */
	public static void pickupSoundTest(ServerPlayer player) {
		AmbientBlockWorkSounds.playTestPickup(player);
		player.sendSystemMessage(Component.literal("/unsettling debug pickup_sound (once)"), false);
	}

	/** One to three repeats with short random gaps between them. */
	private static void scheduleFootingSoundRepeats(ServerPlayer player, Consumer<ServerPlayer> play, String label) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		MinecraftServer server = level.getServer();
		if (server == null) {
			return;
		}
		RandomSource rnd = player.getRandom();
		// Picks 1 to 3 repeats.
		int reps = 1 + rnd.nextInt(3);
		for (int i = 0; i < reps; i++) {
			// Delays are i times 2 to 5 ticks, counted from now. For example, picks of 2 and 5
			// give delays 0, 2 and 10.
			int delay = i * (2 + rnd.nextInt(4));
			WatchScheduler.schedule(server, delay, () -> play.accept(player));
		}
		// The chat label shows the chosen repeat count.
		player.sendSystemMessage(Component.literal(label + " ×" + reps), false);
	}

	public static void rareChatTest(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		AmbientRareChat.forceSendNow(level.getServer());
		player.sendSystemMessage(Component.literal("watch: one rare chat line sent to all players; next automatic rescheduled."), false);
	}

	public static void rareBedTest(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		MinecraftServer server = level.getServer();
		// Stops without a server, since forceNow needs one.
		if (server == null) {
			return;
		}
		AmbientRareBedEvents.forceNow(server);
		player.sendSystemMessage(Component.literal("watch: rare bed message sent to a random online player; next automatic rescheduled."), false);
	}

	public static void rareLoadFlashTest(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		MinecraftServer server = level.getServer();
		if (server == null) {
			return;
		}
		AmbientRareLoadFlashEvents.forceNow(server);
		player.sendSystemMessage(Component.literal("watch: rare loading flash sent to a random online player; next automatic rescheduled."), false);
	}

}
