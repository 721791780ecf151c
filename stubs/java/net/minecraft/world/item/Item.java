// Stand-in for the game's item; the real game is not served here.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public record Item(String id) implements ItemLike {
    @Override
    public Item asItem() {
        return this;
    }
}
