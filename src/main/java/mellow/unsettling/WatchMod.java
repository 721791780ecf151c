/*
 * Fabric mod entry point that registers payload types and the receiver, loads the config,
 * registers sounds and commands, and hooks disconnect, server start and end-of-tick events. The
 * wasEnabled flag carries the modEnabled setting from one tick to the next. A true-to-false change
 * clears everything once, and a false-to-true change resets the fake-join tab events. Every
 * enabled tick drives the scheduler, then each tracker in a fixed order.
 */
package mellow.unsettling;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import mellow.unsettling.net.WatchNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public final class WatchMod implements ModInitializer {
	public static final String MOD_ID = "watch";
	public static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Holds the previous tick's modEnabled value; SERVER_STARTED overwrites it from the config.
	 */
	private static boolean wasEnabled = true;

	@Override
	public void onInitialize() {
		WatchNetworking.registerPayloadType();
		WatchNetworking.registerClientCrashPayloadType();
		WatchNetworking.registerClientDisconnectPayloadType();
		WatchNetworking.registerOpenConfigPayloadType();
		WatchNetworking.registerServerReceiver();
		WatchConfig.load();
		// Calling this loads WatchSoundEvents, which registers its static sound event.
		WatchSoundEvents.registerAll();
		CommandRegistrationCallback.EVENT.register(WatchCommands::register);

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Per-player tracker state is dropped only when the handler has a player.
			if (handler.player != null) {
				UUID id = handler.player.getUUID();
				CrashMimicTracker.onPlayerDisconnect(server, id);
				MobStareFreeze.onPlayerDisconnect(id);
				AmbientOddMoments.onPlayerDisconnect(id);
			}
		});

		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			AmbientRareChat.onServerStart(server);
			AmbientRareBedEvents.onServerStart(server);
			AmbientRareLoadFlashEvents.onServerStart(server);
			AmbientBlockWorkSounds.onServerStart(server);
			AmbientOddMoments.onServerStart(server);
			FakeJoinTabEvents.reset(server);
			wasEnabled = WatchConfig.get().modEnabled;
			// A server that starts disabled is cleared at once, so no tick waits for a transition.
			if (!wasEnabled) {
				clearAll(server);
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			boolean enabled = WatchConfig.get().modEnabled;
			if (!enabled) {
				// Clears only on the enabled-to-disabled change, not on every disabled tick.
				if (wasEnabled) {
					clearAll(server);
				}
				wasEnabled = false;
				return;
			}
			if (!wasEnabled) {
				FakeJoinTabEvents.reset(server);
			}
			wasEnabled = true;

			// The scheduler runs first, so jobs due this tick run before any tracker ticks.
			WatchScheduler.tick(server);
			MobStareFreeze.tick(server);
			AmbientRareChat.tick(server);
			AmbientRareBedEvents.tick(server);
			AmbientRareLoadFlashEvents.tick(server);
			AmbientBlockWorkSounds.tick(server);
			AmbientOddMoments.tick(server);
			DistantMimicTracker.tick(server);
			CrashMimicTracker.tick(server);
			SightingMimicTracker.tick(server);
			MimicFlee.tick(server);
			MannequinActor.tick(server);
			WatchTabGhost.tick(server);
			FakeJoinTabEvents.tick(server);
		});

		LOGGER.info("Watch loaded.");
	}

	/**
	 * Empties the scheduler first so queued footsteps and repeats never fire, then resets the
	 * ambient events, the tab ghosts and the managed entities.
	 */
	private static void clearAll(MinecraftServer server) {
		WatchScheduler.clear();
		MobStareFreeze.clear(server);
		AmbientRareChat.reset();
		AmbientRareBedEvents.reset();
		AmbientRareLoadFlashEvents.reset();
		AmbientBlockWorkSounds.reset();
		AmbientOddMoments.reset();
		FakeJoinTabEvents.clear();
		WatchTabGhost.clear(server);
		WatchManagedEntities.clearServer(server);
	}
}
