// Stand-in for the game's tab-list add packet; the real game is not served here.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(List<String> entries) implements Packet {
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players.stream()
                .map(p -> p.getGameProfile().name() + " (" + p.getGameProfile().id() + ")").toList());
    }

    @Override
    public String toString() {
        return "player_info_add " + String.join(", ", entries);
    }
}
