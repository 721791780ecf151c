// Stand-in for the game's sound list; the real game is not served here.
// The sounds that this world's blocks, mobs and the mod use.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only these few sounds; the game's list registers every sound it plays, so one missing
 * here has no registry entry.
 */
public final class SoundEvents {
    public static final SoundEvent WARDEN_HEARTBEAT = register("entity.warden.heartbeat");
    public static final SoundEvent WARDEN_ROAR = register("entity.warden.roar");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = new Holder.Reference<>(
            Identifier.withDefaultNamespace("block.note_block.pling"), register("block.note_block.pling"));

    static {
        for (String id : new String[] {"entity.wolf.growl", "ambient.cave", "block.note_block.harp",
                "block.wooden_door.open", "block.wooden_door.close"}) {
            register(id);
        }
        for (String type : new String[] {"stone", "grass", "gravel", "wood", "glass"}) {
            register("block." + type + ".break");
            register("block." + type + ".step");
            register("block." + type + ".place");
        }
    }

    private SoundEvents() {}

    private static SoundEvent register(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
