package mellow.unsettling.net;

import com.mojang.logging.LogUtils;

import mellow.unsettling.WatchConfig;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

import org.slf4j.Logger;

/** Payload types and the server's receiver for config edits from the client screen. */
public final class WatchNetworking {
	private static final Logger LOGGER = LogUtils.getLogger();

	private WatchNetworking() {}

	public static void registerPayloadType() {
		registerOnce(() -> PayloadTypeRegistry.playC2S().register(WatchApplyConfigPayload.TYPE, WatchApplyConfigPayload.CODEC));
	}

	public static void registerClientCrashPayloadType() {
		registerOnce(() -> PayloadTypeRegistry.playS2C().register(WatchClientCrashPayload.TYPE, WatchClientCrashPayload.CODEC));
	}

	public static void registerClientDisconnectPayloadType() {
		registerOnce(() -> PayloadTypeRegistry.playS2C().register(WatchClientDisconnectPayload.TYPE, WatchClientDisconnectPayload.CODEC));
	}

	public static void registerOpenConfigPayloadType() {
		registerOnce(() -> PayloadTypeRegistry.playS2C().register(WatchOpenConfigPayload.TYPE, WatchOpenConfigPayload.CODEC));
	}

	/**
	 * In the game client WatchMod and WatchModClient both register in one JVM, and the registry
	 * refuses a type twice, so the second call keeps the first registration.
	 */
	private static void registerOnce(Runnable register) {
		try {
			register.run();
		} catch (IllegalArgumentException alreadyRegistered) {
			// Registered by the other entrypoint.
		}
	}

	/**
	 * The edit is applied on the server thread, and only for a player who may use
	 * /unsettling_config; anyone else changes nothing.
	 */
	public static void registerServerReceiver() {
		ServerPlayNetworking.registerGlobalReceiver(WatchApplyConfigPayload.TYPE, (payload, context) -> context.server().execute(() -> {
			ServerPlayer player = context.player();
			if (!player.createCommandSourceStack().permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
				LOGGER.warn("Refused config from {}: not an operator.", player.getName().getString());
				return;
			}
			WatchConfig.applyFromJson(payload.json());
		}));
	}
}
