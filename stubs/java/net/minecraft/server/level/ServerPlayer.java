// Stand-in for the game's server-side player; the real game is not served here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import host.Console;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** Set when the player joins; null for a player that never joined. */
    public ServerGamePacketListenerImpl connection;
    private boolean op;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return server; }

    public void setOp(boolean op) { this.op = op; }

    /** A chat line (or, with overlay, an action-bar line) shown to this player. */
    public void sendSystemMessage(Component message, boolean overlay) {
        Console.print("[" + (overlay ? "actionbar " : "chat ") + getName().getString() + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, op ? 4 : 0);
    }
}
