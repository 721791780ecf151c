// Stand-in for the loader API's client networking; the real one is not served here.
// Client and server run in one JVM here.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import host.Console;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** The server-side player of the connected client, or null when not connected. */
    private static ServerPlayer connectedAs;

    private ClientPlayNetworking() {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type.id());
    }

    /** Sends a payload to the server the client is connected to. */
    public static void send(CustomPacketPayload payload) {
        if (Minecraft.getInstance().getConnection() == null || connectedAs == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        CustomPacketPayload decoded = PayloadTypeRegistry.playC2S().roundTrip(payload, new RegistryFriendlyByteBuf());
        Console.print("[packet server] " + payload.type().id() + " from " + connectedAs.getName().getString());
        ServerPlayNetworking.deliver(decoded, connectedAs);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, Minecraft client) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, new Context(client));
        }
    }

    /** The host joins the client as this player (null: not connected). */
    public static void connectAs(ServerPlayer player) {
        connectedAs = player;
    }

    /** Forgets every receiver; the host calls it before loading the mod again. */
    public static void clearReceivers() {
        RECEIVERS.clear();
        connectedAs = null;
    }
}
