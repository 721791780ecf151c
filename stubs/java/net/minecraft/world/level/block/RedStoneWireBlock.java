// Stand-in for the game's redstone dust block; the real game is not served here. This world has
// none placed; the class exists because the mod tests for it.
package net.minecraft.world.level.block;

public abstract class RedStoneWireBlock extends Block {
    private RedStoneWireBlock() {
        super("redstone_wire", SoundType.STONE, 0, false, false, null, false);
    }
}
