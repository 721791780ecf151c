// Stand-in for the game's item stack with its data components; the real game is not served here.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    /**
     * Never changes here, as this stub has no setCount or shrink; the game's stacks change their
     * count in place.
     */
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || item == Items.AIR;
    }

    public boolean is(Item other) {
        return item == other;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        return components.containsKey(type) ? (T) components.get(type) : fallback;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "empty";
        }
        String s = (count > 1 ? count + " " : "") + item.id();
        String data = components.values().stream().map(Object::toString).filter(t -> !t.isEmpty())
                .collect(java.util.stream.Collectors.joining(", "));
        return data.isEmpty() ? s : s + "[" + data + "]";
    }
}
