// Stand-in for the game's light layers; the real game is not served here.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
