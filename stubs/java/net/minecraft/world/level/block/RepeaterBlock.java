// Stand-in for the game's repeater block; the real game is not served here. This world has none
// placed; the class exists because the mod tests for it.
package net.minecraft.world.level.block;

public abstract class RepeaterBlock extends Block {
    private RepeaterBlock() {
        super("repeater", SoundType.STONE, 0, false, false, null, false);
    }
}
