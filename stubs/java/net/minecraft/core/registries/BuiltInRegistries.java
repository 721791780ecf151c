// Stand-in for the game's built-in registries; the real game is not served here.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    private BuiltInRegistries() {}
}
