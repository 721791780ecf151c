// Stand-in for the game's status effect; the real game is not served here.
package net.minecraft.world.effect;

public record MobEffect(String id) {}
