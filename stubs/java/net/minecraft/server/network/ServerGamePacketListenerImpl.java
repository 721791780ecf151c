// Stand-in for the game's server end of a player's connection; the real game is not served here.
package net.minecraft.server.network;

import host.Console;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    /** The game client at the other end, or null for a player with no client here. */
    private final Minecraft client;
    private boolean connected = true;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    public Minecraft client() { return client; }

    public boolean isConnected() { return connected; }

    public void send(Packet packet) {
        if (connected) {
            Console.print("[packet " + player.getName().getString() + "] " + packet);
        }
    }

    /** Ends the connection: the client is told why and the player leaves the server. */
    public void disconnect(Component reason) {
        if (!connected) {
            return;
        }
        connected = false;
        Console.print("[client] " + player.getName().getString() + " disconnected: " + reason.getString());
        if (client != null) {
            client.onDisconnected();
        }
        server.getPlayerList().remove(player);
    }
}
