// Stand-in for the game's access to data registries; the real game is not served here.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {}

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
        if (key.equals(Registries.ENCHANTMENT)) {
            return (Registry<T>) Registries.ENCHANTMENTS;
        }
        throw new IllegalStateException("Missing registry: " + key.location());
    }
}
