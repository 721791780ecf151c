// Stand-in for the game's door: two halves sharing an open state; the real game is not served here.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * Doors here have only the half and open properties; the game's door also has facing, hinge and
 * powered.
 */
public class DoorBlock extends Block {
    public static final Property<DoubleBlockHalf> HALF = new Property<>("half");
    public static final Property<Boolean> OPEN = new Property<>("open");

    public DoorBlock(String id) {
        super(id, SoundType.WOOD, 0, true, false, FluidState.EMPTY, false);
        setDefaultState(new BlockState(this, Map.of("half", DoubleBlockHalf.LOWER, "open", false)));
    }

    /** Opens or closes both halves, with the door sound, when the state changes. */
    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.is(this) || state.getValue(OPEN) == open) {
            return;
        }
        level.setBlock(pos, state.setValue(OPEN, open), 10);
        // The other half is set directly here, while the game relies on the shape update to copy
        // the open state.
        BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        BlockState otherState = level.getBlockState(other);
        if (otherState.is(this)) {
            level.setBlock(other, otherState.setValue(OPEN, open), 10);
        }
        level.playSound(null, pos, net.minecraft.world.level.block.Blocks.doorSound(open), SoundSource.BLOCKS, 1.0f,
                level.getRandom().nextFloat() * 0.1f + 0.9f);
    }
}
