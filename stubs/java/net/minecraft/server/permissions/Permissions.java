// Stand-in for the game's permissions; the real game is not served here.
package net.minecraft.server.permissions;

public final class Permissions {
    /** Operators have it; plain players do not. */
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {}
}
