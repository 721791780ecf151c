// Stand-in for the game's block state property; the real game is not served here.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name) {}
