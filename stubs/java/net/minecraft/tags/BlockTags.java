// Stand-in for the game's block tags; the real game is not served here.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = new TagKey<>("mineable/pickaxe");

    private BlockTags() {}
}
