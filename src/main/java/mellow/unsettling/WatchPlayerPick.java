package mellow.unsettling;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/** Picks the target of one-player ambient events. */
public final class WatchPlayerPick {
	private WatchPlayerPick() {}

	/** One online player, each equally likely, or null when nobody is online. */
	public static ServerPlayer randomOnline(MinecraftServer server, RandomSource rnd) {
		List<ServerPlayer> players = server.getPlayerList().getPlayers();
		return players.isEmpty() ? null : players.get(rnd.nextInt(players.size()));
	}
}
