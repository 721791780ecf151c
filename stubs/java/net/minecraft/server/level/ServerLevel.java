// Stand-in for the game's server-side world; the real game is not served here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RandomSource random) {
        super(dimension, random);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }

    /**
     * Scans every entity into a new list; the game instead returns the level's maintained player
     * list.
     */
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }
}
