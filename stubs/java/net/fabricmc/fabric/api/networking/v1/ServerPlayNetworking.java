// Stand-in for the loader API's server networking; the real one is not served here.
// Client and server run in one JVM here.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import host.Console;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player, MinecraftServer server) {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True only when the player's client registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && player.connection.isConnected() && player.connection.client() != null
                && ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.playS2C().roundTrip(payload, new RegistryFriendlyByteBuf());
        if (player.connection == null || !player.connection.isConnected()) {
            return;
        }
        Console.print("[packet " + player.getName().getString() + "] " + payload.type().id());
        if (player.connection.client() != null) {
            ClientPlayNetworking.deliver(decoded, player.connection.client());
        }
    }

    /** A payload from the client, handed to the server receiver of its type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, ServerPlayer player) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, new Context(player, player.getServer()));
        }
    }

    /** Forgets every receiver; the host calls it before loading the mod again. */
    public static void clearReceivers() {
        RECEIVERS.clear();
    }
}
