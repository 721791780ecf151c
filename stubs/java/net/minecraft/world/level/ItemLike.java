// Stand-in for the game's item-like; the real game is not served here.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
