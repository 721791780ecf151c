// Stand-in for the game's block state; the real game is not served here.
// A block with its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<String, Object> values;

    public BlockState(Block block, Map<String, Object> values) {
        this.block = block;
        this.values = new TreeMap<>(values);
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return block.tags().contains(tag); }

    public boolean isAir() { return block.isAir(); }

    public FluidState getFluidState() { return block.fluid(); }

    public SoundType getSoundType() { return block.soundType(); }

    public int getLightEmission() { return block.lightEmission(); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property.name())) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block);
        }
        return (T) values.get(property.name());
    }

    /**
     * A property the state lacks is simply added here, where the game throws
     * IllegalArgumentException. Each call also builds a new state, while the game shares one state
     * for each set of values.
     */
    public <T> BlockState setValue(Property<T> property, T value) {
        Map<String, Object> copy = new TreeMap<>(values);
        copy.put(property.name(), value);
        return new BlockState(block, copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        StringBuilder sb = new StringBuilder(block.toString()).append('[');
        values.forEach((k, v) -> sb.append(k).append('=').append(v.toString().toLowerCase()).append(','));
        sb.setLength(sb.length() - 1);
        return sb.append(']').toString();
    }
}
