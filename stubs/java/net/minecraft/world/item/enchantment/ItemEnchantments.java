// Stand-in for the game's enchantment levels on an item; the real game is not served here.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = levels;
    }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(", ");
        levels.forEach((h, l) -> j.add(h.value().name() + " " + l));
        return j.toString();
    }

    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new LinkedHashMap<>(from.levels);
        }

        /**
         * Any level is stored as given, zero and negatives included; the game removes the
         * enchantment at level 0 or below and caps the level at 255.
         */
        public void set(Holder<Enchantment> enchantment, int level) {
            levels.put(enchantment, level);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(Map.copyOf(levels));
        }
    }
}
