// Stand-in for the game's tag-backed saved-data reader; the real game is not served here.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter;
        this.tag = tag;
    }

    /**
     * The registries argument is ignored here; the game's reader keeps it to decode registry
     * entries.
     */
    public static ValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag tag) {
        return new TagValueInput(reporter, tag);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public ProblemReporter problemReporter() {
        return reporter;
    }
}
