// Stand-in for the game's block list; the real game is not served here.
// The blocks that the flat world and the jobs' scenes use.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.material.FluidState;

/**
 * Each block is registered by name as its constant is built. Light does not depend on state here,
 * so a campfire or redstone torch always emits its level; in the game, these give light only when
 * lit.
 */
public final class Blocks {
    /** Blocks by their game name, for the host's setblock and fill. */
    public static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = add(new Block("air", SoundType.STONE, 0, false, false, FluidState.EMPTY, false));
    public static final Block STONE = solid("stone", SoundType.STONE, 0, true);
    public static final Block GRASS_BLOCK = solid("grass_block", SoundType.GRASS, 0, false);
    public static final Block DIRT = solid("dirt", SoundType.GRAVEL, 0, false);
    public static final Block COBBLESTONE = solid("cobblestone", SoundType.STONE, 0, true);
    public static final Block OAK_PLANKS = solid("oak_planks", SoundType.WOOD, 0, false);
    public static final Block GLOWSTONE = solid("glowstone", SoundType.GLASS, 15, true);
    public static final Block LAVA_CAULDRON = solid("lava_cauldron", SoundType.STONE, 15, true);
    public static final Block CAMPFIRE = add(new Block("campfire", SoundType.WOOD, 15, true, false, FluidState.EMPTY, true));
    public static final Block TORCH = passable("torch", SoundType.WOOD, 14);
    public static final Block REDSTONE_TORCH = passable("redstone_torch", SoundType.WOOD, 7);
    public static final Block REDSTONE_WALL_TORCH = passable("redstone_wall_torch", SoundType.WOOD, 7);
    public static final Block COMPARATOR = passable("comparator", SoundType.STONE, 0);
    public static final Block FIRE = passable("fire", SoundType.WOOD, 15);
    public static final Block SOUL_FIRE = passable("soul_fire", SoundType.WOOD, 10);
    public static final Block NETHER_PORTAL = passable("nether_portal", SoundType.GLASS, 11);
    public static final Block END_PORTAL = passable("end_portal", SoundType.GLASS, 15);
    public static final Block END_GATEWAY = passable("end_gateway", SoundType.GLASS, 15);
    public static final Block LAVA = add(new LiquidBlock("lava", 15));
    public static final Block WATER = add(new LiquidBlock("water", 0));
    public static final Block OAK_DOOR = add(new DoorBlock("oak_door"));

    private Blocks() {}

    private static Block add(Block b) {
        BY_NAME.put(b.id(), b);
        return b;
    }

    private static Block solid(String id, SoundType sound, int light, boolean pickaxe) {
        return add(new Block(id, sound, light, true, pickaxe, FluidState.EMPTY, false));
    }

    private static Block passable(String id, SoundType sound, int light) {
        return add(new Block(id, sound, light, false, false, FluidState.EMPTY, false));
    }

    static SoundEvent doorSound(boolean open) {
        return BuiltInRegistries.SOUND_EVENT.getValue(Identifier.withDefaultNamespace(open ? "block.wooden_door.open" : "block.wooden_door.close"));
    }
}
