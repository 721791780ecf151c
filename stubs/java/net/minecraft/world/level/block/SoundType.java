// Stand-in for the game's block sound sets; the real game is not served here.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * A sound set holds only a name and looks up each event by path, while the game's sound set also
 * holds volume and pitch.
 */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GLASS = new SoundType("glass");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    private static SoundEvent sound(String path) {
        return BuiltInRegistries.SOUND_EVENT.getValue(Identifier.withDefaultNamespace(path));
    }

    public SoundEvent getBreakSound() { return sound("block." + name + ".break"); }

    public SoundEvent getStepSound() { return sound("block." + name + ".step"); }

    public SoundEvent getPlaceSound() { return sound("block." + name + ".place"); }
}
