// Stand-in for the loader API's server lifecycle events; the real one is not served here.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED =
            new Event<>(list -> server -> list.forEach(l -> l.onServerStarted(server)));

    private ServerLifecycleEvents() {}

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }
}
