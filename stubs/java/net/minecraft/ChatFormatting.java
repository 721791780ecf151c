// Stand-in for the game's text colours and styles; the real game is not served here.
package net.minecraft;

public enum ChatFormatting {
    AQUA, BOLD, DARK_AQUA, DARK_GRAY, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, YELLOW
}
