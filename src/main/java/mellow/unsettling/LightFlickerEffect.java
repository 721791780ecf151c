/*
 * Scans a cylinder around a player, 14 blocks in horizontal radius and 8 up and down, for
 * light-emitting blocks, records each position and state, sets them all to air, then schedules
 * restore through WatchScheduler after OFF_TICKS. The captured list is the only state and passes
 * from runOnce to restore through the scheduled lambda.
 */
package mellow.unsettling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Briefly turns several nearby light sources into air, then restores them after a delay.
 */
public final class LightFlickerEffect {

    private static final int H_RADIUS = 14;
    private static final int Y_RADIUS = 8;
    /**
     * All three loops stop at this count, so in a dense area only the first 400 blocks in dx, dz,
     * dy scan order flicker.
     */
    private static final int MAX_CAPTURE = 400;
    /** How long the lights stay off, in ticks. */
    private static final int OFF_TICKS = 2;
    /**
     * Drops are suppressed so removing a light never spawns it as an item, and neighbours get no
     * updates, so a torch, rail or carpet standing on a light is not broken off.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;

    private LightFlickerEffect() {}

    public static void runOnce(ServerPlayer player) {
        ServerLevel level = player.level();
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }

        BlockPos center = player.blockPosition();
        int horizontalRadiusSq = H_RADIUS * H_RADIUS;
        List<Captured> captured = new ArrayList<>();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -H_RADIUS; dx <= H_RADIUS && captured.size() < MAX_CAPTURE; dx++) {
            for (int dz = -H_RADIUS; dz <= H_RADIUS && captured.size() < MAX_CAPTURE; dz++) {
                // Skips the corners of the square so the footprint is a disc: dx 10 and dz 10 give
                // 200, above 196, so that column is skipped.
                if (dx * dx + dz * dz > horizontalRadiusSq) {
                    continue;
                }
                for (int dy = -Y_RADIUS; dy <= Y_RADIUS && captured.size() < MAX_CAPTURE; dy++) {
                    pos.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    // Positions in chunks that are not loaded are skipped.
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    // Blocks holding any fluid, such as waterlogged ones, are left alone.
                    if (!state.getFluidState().isEmpty()) {
                        continue;
                    }
                    if (state.getLightEmission() <= 0) {
                        continue;
                    }
                    if (!shouldCapture(level, pos, state)) {
                        continue;
                    }
                    // The mutable position is reused on every step, so an immutable copy must be
                    // stored.
                    captured.add(new Captured(pos.immutable(), state));
                }
            }
        }

        if (captured.isEmpty()) {
            return;
        }

        for (Captured c : captured) {
            level.setBlock(c.pos, Blocks.AIR.defaultBlockState(), FLAGS);
        }

        // The lambda keeps the captured list alive until the scheduled restore runs.
        WatchScheduler.schedule(server, OFF_TICKS, () -> restore(level, captured));
    }

    /**
     * Rejects liquids, redstone parts, fire, lava, portals and any block with a block entity,
     * since restore puts back only the block state and would lose that entity's data.
     */
    private static boolean shouldCapture(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        if (block instanceof LiquidBlock) {
            return false;
        }
        if (block instanceof RedStoneWireBlock) {
            return false;
        }
        if (block instanceof RepeaterBlock) {
            return false;
        }
        if (state.is(Blocks.REDSTONE_TORCH) || state.is(Blocks.REDSTONE_WALL_TORCH)) {
            return false;
        }
        if (state.is(Blocks.COMPARATOR)) {
            return false;
        }
        if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
            return false;
        }
        if (state.is(Blocks.LAVA) || state.is(Blocks.LAVA_CAULDRON)) {
            return false;
        }
        if (state.is(Blocks.NETHER_PORTAL) || state.is(Blocks.END_PORTAL) || state.is(Blocks.END_GATEWAY)) {
            return false;
        }
        if (level.getBlockEntity(pos) != null) {
            return false;
        }
        return true;
    }

    private static void restore(ServerLevel level, List<Captured> captured) {
        for (Captured c : captured) {
            // Positions no longer loaded are skipped and never retried, so those blocks stay air.
            if (!level.isLoaded(c.pos)) {
                continue;
            }
            BlockState now = level.getBlockState(c.pos);
            // Anything placed there while the lights were off is kept and not overwritten.
            if (!now.isAir()) {
                continue;
            }
            level.setBlock(c.pos, c.state, FLAGS);
        }
    }

    /**
     * Pairs an immutable position with the exact state removed from it, so restore can put that
     * state back unchanged.
     */
    private record Captured(BlockPos pos, BlockState state) {}
}
