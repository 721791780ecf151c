// Stand-in for the game's fluid block; the real game is not served here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public LiquidBlock(String id, int lightEmission) {
        super(id, SoundType.STONE, lightEmission, false, false, new FluidState(id), false);
    }
}
