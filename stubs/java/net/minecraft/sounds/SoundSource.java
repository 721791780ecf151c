// Stand-in for the game's sound categories; the real game is not served here.
package net.minecraft.sounds;

public enum SoundSource {
    AMBIENT, BLOCKS, HOSTILE, NEUTRAL, PLAYERS
}
