// Stand-in for the game's list of online players; the real game is not served here.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().name().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public void broadcastAll(Packet packet) {
        for (ServerPlayer p : new ArrayList<>(players)) {
            p.connection.send(packet);
        }
    }

    /**
     * Only adds the player and spawns it; the game's version also takes the connection and sends
     * the joining player its world and login packets.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** The player leaves: the loader's disconnect event fires, then the player is gone. */
    public void remove(ServerPlayer player) {
        if (players.contains(player)) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
            players.remove(player);
            player.discard();
        }
    }
}
