// Stand-in for the loader API's server tick events; the real one is not served here.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK =
            new Event<>(list -> server -> list.forEach(l -> l.onEndTick(server)));

    private ServerTickEvents() {}

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
