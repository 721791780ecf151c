// Stand-in for the loader API's connection events; the real one is not served here.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT =
            new Event<>(list -> (handler, server) -> list.forEach(l -> l.onPlayDisconnect(handler, server)));

    private ServerPlayConnectionEvents() {}

    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
