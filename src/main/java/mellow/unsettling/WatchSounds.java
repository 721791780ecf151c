package mellow.unsettling;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class WatchSounds {

	private WatchSounds() {}

	/** Registry lookup of a vanilla sound by id — falls back to the note block pling if missing. */
	public static SoundEvent byVanillaId(String path) {
		// The id is looked up in the minecraft namespace. The pling fallback means callers never
		// receive null.
		SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(Identifier.withDefaultNamespace(path));
		return event != null ? event : SoundEvents.NOTE_BLOCK_PLING.value();
	}
}
