// Stand-in for the game's world; the real game is not served here.
// A flat world of blocks (stone to y 62, grass at y 63) with the blocks placed since, entities,
// light, weather and time; no physics, AI or generation beyond that.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import host.Console;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a flat world of y 0 to 319, with placed blocks over generated stone and grass, and works
 * out light, heightmaps and ray casts from those blocks on each call. Blocks, sounds, spawns and
 * discards are printed to the console, not sent to players.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Identifier.withDefaultNamespace("dimension"), Identifier.withDefaultNamespace("overworld"));
    /**
     * The world spans y 0 to 319 here, while the game's overworld runs from -64 to 319.
     */
    private static final int MIN_Y = 0;
    private static final int MAX_Y = 319;
    private static final int GROUND_Y = 63;

    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Set<BlockPos> lights = new HashSet<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private boolean raining;
    private boolean thundering;
    private long dayTime = 1000;

    protected Level(ResourceKey<Level> dimension, RandomSource random) {
        this.dimension = dimension;
        this.random = random;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public RandomSource getRandom() { return random; }

    public int getMaxY() { return MAX_Y; }

    public int getLogicalHeight() { return MAX_Y - MIN_Y + 1; }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return thundering; }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public long getOverworldClockTime() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    // --- Blocks ---

    public boolean isLoaded(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() <= MAX_Y; }

    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = placed.get(pos);
        if (s != null) {
            return s;
        }
        int y = pos.getY();
        if (y < MIN_Y || y > GROUND_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        return (y == GROUND_Y ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
    }

    /**
     * Only UPDATE_KNOWN_SHAPE is read from the flags, and only to skip the torch check; the game
     * also uses the flags to choose neighbour and client updates.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) {
            return false;
        }
        BlockPos p = pos.immutable();
        BlockState old = getBlockState(p);
        if (old.equals(state)) {
            return false;
        }
        placed.put(p, state);
        columnTop.merge(column(p.getX(), p.getZ()), p.getY(), Math::max);
        if (state.getLightEmission() > 0) {
            lights.add(p);
        } else {
            lights.remove(p);
        }
        blockEntities.remove(p);
        if (state.getBlock().hasBlockEntity()) {
            blockEntities.put(p, new BlockEntity());
        }
        Console.print("[block] " + p + " " + old + " -> " + state);
        // Shape updates: a torch standing on a block that no longer holds it breaks off.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && !state.getBlock().collides() && getBlockState(p.above()).is(Blocks.TORCH)) {
            destroyBlock(p.above(), true, null);
        }
        return true;
    }

    /** Breaks the block without drops here; the breaker is not used. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        if (getBlockState(pos).isAir()) {
            return false;
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }

    /** The first position above the highest motion-blocking block of the column. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The type argument is ignored, unlike the game, which keeps a separate map for each type.
        int top = Math.max(GROUND_Y, columnTop.getOrDefault(column(pos.getX(), pos.getZ()), MIN_Y));
        for (int y = top; y >= MIN_Y; y--) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).getBlock().blocksMotion()) {
                return new BlockPos(pos.getX(), y + 1, pos.getZ());
            }
        }
        return new BlockPos(pos.getX(), MIN_Y, pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos).getY();
    }

    /** Sky light is 15 under open sky, else 0; block light falls off by one a block from each light. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return canSeeSky(pos) ? 15 : 0;
        }
        // Only the Manhattan distance counts, so block light passes through solid blocks; in the
        // game, opaque blocks stop it.
        int best = 0;
        for (BlockPos l : lights) {
            int d = Math.abs(l.getX() - pos.getX()) + Math.abs(l.getY() - pos.getY()) + Math.abs(l.getZ() - pos.getZ());
            best = Math.max(best, getBlockState(l).getLightEmission() - d);
        }
        return best;
    }

    /** Walks the ray block by block and stops at the first block with a collision shape. */
    public BlockHitResult clip(ClipContext ctx) {
        // Fluids and the collision context are ignored. A hit reports only its point, without the
        // face and block position that the game's result carries.
        Vec3 from = ctx.from();
        Vec3 d = ctx.to().subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double dx = d.x == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x);
        double dy = d.y == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y);
        double dz = d.z == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = d.x == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * dx;
        double ty = d.y == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * dy;
        double tz = d.z == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * dz;
        double t = 0;
        while (t <= 1) {
            BlockPos p = new BlockPos(x, y, z);
            if (getBlockState(p).getBlock().collides()) {
                return new BlockHitResult(from.add(d.scale(t)), false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += dx;
                x += sx;
            } else if (ty <= tz) {
                t = ty;
                ty += dy;
                y += sy;
            } else {
                t = tz;
                tz += dz;
                z += sz;
            }
        }
        return new BlockHitResult(ctx.to(), true);
    }

    // --- Sounds ---

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        // Prints the sound rather than sending it to nearby players.
        Console.print(String.format(Locale.ROOT, "[sound] %s %s at %.2f %.2f %.2f volume %.2f pitch %.2f%s",
                sound.location(), source.name().toLowerCase(Locale.ROOT), x, y, z, volume, pitch,
                except != null ? " except " + except.getName().getString() : ""));
    }

    // --- Entities ---

    public Entity getEntity(UUID id) { return entities.get(id); }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.containsKey(e.getUUID())) {
            return false;
        }
        entities.put(e.getUUID(), e);
        if (!(e instanceof Player)) {
            Console.print("[spawn] " + e.describe());
        }
        return true;
    }

    /** Called by Entity.discard. */
    public void removeEntity(Entity e) {
        if (entities.remove(e.getUUID()) != null && !(e instanceof Player)) {
            Console.print("[discard] " + e.describe());
        }
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }
}
