/*
 * Client entry point that registers three payload types and one receiver for each. One receiver
 * crashes the client, one drops its connection with a fixed message, and one opens the config
 * screen from JSON sent by the server. Each handler moves onto the client thread with execute
 * before acting.
 */
package mellow.unsettling.client;

import mellow.unsettling.net.WatchClientCrashPayload;
import mellow.unsettling.net.WatchClientDisconnectPayload;
import mellow.unsettling.net.WatchNetworking;
import mellow.unsettling.net.WatchOpenConfigPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class WatchModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The types are registered before the receivers below that name them.
        WatchNetworking.registerClientCrashPayloadType();
        WatchNetworking.registerClientDisconnectPayloadType();
        WatchNetworking.registerOpenConfigPayloadType();

        ClientPlayNetworking.registerGlobalReceiver(WatchClientCrashPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Queued with execute, so the Error is thrown on the client thread rather than the
                // network thread.
                throw new Error("Watch: crash mimic (server told this client to stop)");
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(WatchClientDisconnectPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                Minecraft mc = Minecraft.getInstance();
                // The connection is null when the client holds none, for example after it has
                // already left a server.
                if (mc.getConnection() != null) {
                    mc.getConnection().getConnection().disconnect(Component.literal("A cold hand closed around your heart."));
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(
                WatchOpenConfigPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Replaces whatever screen is showing with one built from the server's JSON.
                    mc.setScreen(UnsettlingConfigScreen.createFromJson(null, payload.json()));
                }));
    }
}
