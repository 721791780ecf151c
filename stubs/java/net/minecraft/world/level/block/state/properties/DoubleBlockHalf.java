// Stand-in for the game's two-block half; the real game is not served here.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
