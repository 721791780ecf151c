// Stand-in for the game's permission; the real game is not served here.
package net.minecraft.server.permissions;

public record Permission(int level) {}
