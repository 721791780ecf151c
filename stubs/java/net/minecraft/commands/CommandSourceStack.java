// Stand-in for the game's command source; the real game is not served here.
// Who runs a command, with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import host.Console;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissions = new PermissionSet(permissionLevel);
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayer() { return player; }

    public Entity getEntity() { return player; }

    public PermissionSet permissions() { return permissions; }

    private String name() { return player != null ? player.getName().getString() : "Server"; }

    /**
     * The broadcastToOps flag is ignored in this stub, while the game also sends the message to
     * other online operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (player != null) {
            player.sendSystemMessage(message.get(), false);
        } else {
            Console.print("[chat Server] " + message.get().getString());
        }
    }

    public void sendFailure(Component message) {
        Console.print("[error " + name() + "] " + message.getString());
    }
}
