// Stand-in for the game's enchantment; the real game is not served here.
package net.minecraft.world.item.enchantment;

public record Enchantment(String name) {}
