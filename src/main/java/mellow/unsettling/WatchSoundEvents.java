package mellow.unsettling;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Custom sound events registered by this mod (namespace {@code watch}). */
public final class WatchSoundEvents {

	/** Single soft caption cue. */
	public static final SoundEvent WATCHTEST_CAPTION = register("watchtest_caption");

	/**
	 * Registration happens in the static initializer, so the class must load before the sound
	 * registry is frozen.
	 */
	private WatchSoundEvents() {}

	/** Force class load so the static sound events above get registered. */
	public static void registerAll() {
		// WATCHTEST_CAPTION is a static init field; calling this triggers its registration.
	}

	/**
	 * The id is watch:<name>. A variable-range event scales its hearing distance with volume.
	 */
	private static SoundEvent register(String name) {
		Identifier id = Identifier.fromNamespaceAndPath(WatchMod.MOD_ID, name);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}
}
