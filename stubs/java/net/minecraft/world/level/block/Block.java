// Stand-in for the game's block type; the real game is not served here.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Light, sound and collision are fixed when the block is built. The only tag a block can carry is
 * mineable-with-pickaxe, unlike the game, where tags come from data. Air is known by the id "air"
 * alone.
 */
public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;

    private final String id;
    private final SoundType soundType;
    private final int lightEmission;
    private final boolean collides;
    private final Set<TagKey<Block>> tags;
    private final FluidState fluid;
    private final boolean blockEntity;
    private BlockState defaultState;

    /**
     * @param collides whether the block has a full collision shape (stops movement and rays)
     */
    public Block(String id, SoundType soundType, int lightEmission, boolean collides, boolean pickaxe, FluidState fluid,
                 boolean blockEntity) {
        this.id = id;
        this.soundType = soundType;
        this.lightEmission = lightEmission;
        this.collides = collides;
        this.tags = pickaxe ? Set.of(BlockTags.MINEABLE_WITH_PICKAXE) : Set.of();
        this.fluid = fluid;
        this.blockEntity = blockEntity;
        this.defaultState = new BlockState(this, Map.of());
    }

    protected void setDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean isAir() { return id.equals("air"); }

    public boolean collides() { return collides; }

    /** Blocks movement: what the motion-blocking heightmaps stop at. */
    public boolean blocksMotion() { return collides || !fluid.isEmpty(); }

    public Set<TagKey<Block>> tags() { return tags; }

    public FluidState fluid() { return fluid; }

    public SoundType soundType() { return soundType; }

    public int lightEmission() { return lightEmission; }

    public boolean hasBlockEntity() { return blockEntity; }

    public String id() { return id; }

    @Override
    public String toString() {
        return id;
    }
}
