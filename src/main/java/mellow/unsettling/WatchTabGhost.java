/*
 * Fakes a player joining and later leaving. spawn broadcasts a tab-list add packet and sends a
 * join chat line to every online player, then queues a leave at a later server tick. tick sends
 * the matching remove packet and leave line once that tick has been reached, and clear sends them
 * at once for everything still queued. The PENDING queue is the only state the three methods
 * share.
 */
package mellow.unsettling;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Fake player join: adds a tab-list entry with a "joined the game" line, then removes it with a
 * "left the game" line after a random delay.
 */
public final class WatchTabGhost {

    /** Names the fake players can appear under. */
    public static final List<String> GHOST_NAMES = List.of(
            "Evets",
            "Xela",
            "Ira",
            "Efe",
            "Iak",
            "Anekam",
            "Roon",
            "Ynnus",
            "Iruz");

    /**
     * Copy-on-write, so tick can remove entries while it loops. Each loop walks a snapshot taken
     * when it began.
     */
    private static final List<PendingLeave> PENDING = new CopyOnWriteArrayList<>();

    /**
     * dueTick is an absolute server tick count, not a delay.
     */
    private record PendingLeave(int dueTick, UUID id, String name) {}

    private WatchTabGhost() {}

    public static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        for (PendingLeave p : PENDING) {
            // The test is >= rather than ==, so a leave whose tick passed between calls still
            // fires on the next call.
            if (now >= p.dueTick) {
                removeGhost(server, p.id(), p.name());
                PENDING.remove(p);
            }
        }
    }

    public static void clear(MinecraftServer server) {
        for (PendingLeave p : PENDING) {
            removeGhost(server, p.id(), p.name());
        }
        PENDING.clear();
    }

    public static void spawn(MinecraftServer server, RandomSource rnd) {
        String name = GHOST_NAMES.get(rnd.nextInt(GHOST_NAMES.size()));
        // A fresh random UUID keeps two ghosts with the same name as separate tab entries. It is
        // also the only key the remove packet uses.
        UUID id = UUID.randomUUID();
        GameProfile profile = new GameProfile(id, name);
        ServerLevel overworld = server.overworld();
        // The shell player is used here only to build the add packet; nothing in this method
        // places it in the level.
        ServerPlayer shell = new ServerPlayer(server, overworld, profile, ClientInformation.createDefault());

        ClientboundPlayerInfoUpdatePacket add =
                ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(shell));
        server.getPlayerList().broadcastAll(add);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(Component.literal(name + " joined the game."), false);
        }

        // Leaves after 90–180 seconds.
        int delay = 20 * (90 + rnd.nextInt(91));
        PENDING.add(new PendingLeave(server.getTickCount() + delay, id, name));
    }

    private static void removeGhost(MinecraftServer server, UUID id, String name) {
        // The entry is removed by UUID alone, so the name only feeds the chat line below.
        server.getPlayerList().broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(id)));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(Component.literal(name + " left the game."), false);
        }
    }
}
