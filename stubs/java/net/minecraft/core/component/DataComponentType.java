// Stand-in for the game's item data component type; the real game is not served here.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
