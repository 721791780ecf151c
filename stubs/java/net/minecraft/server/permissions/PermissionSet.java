// Stand-in for the game's permission set of a command source; the real game is not served here.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
