// Stand-in for the game's registry keys; the real game is not served here.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class Registries {
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT =
            ResourceKey.create(Identifier.withDefaultNamespace("root"), Identifier.withDefaultNamespace("enchantment"));
    /** The data registry behind ENCHANTMENT. */
    public static final Registry<Enchantment> ENCHANTMENTS = new Registry<>();

    static {
        for (ResourceKey<Enchantment> key : Enchantments.ALL) {
            Registry.register(ENCHANTMENTS, key.location(), new Enchantment(key.location().path()));
        }
    }

    private Registries() {}
}
