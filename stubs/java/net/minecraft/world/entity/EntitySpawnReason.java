// Stand-in for the game's spawn reasons; the real game is not served here.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND
}
