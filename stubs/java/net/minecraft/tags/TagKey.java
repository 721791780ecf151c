// Stand-in for the game's tag key; the real game is not served here.
package net.minecraft.tags;

public record TagKey<T>(String name) {}
