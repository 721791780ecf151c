// Stand-in for the game's enchantment keys; the real game is not served here.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only five enchantment keys exist here, while the game defines many more.
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final List<ResourceKey<Enchantment>> ALL = List.of(PROTECTION, UNBREAKING, EFFICIENCY, SHARPNESS, KNOCKBACK);

    private Enchantments() {}

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Identifier.withDefaultNamespace("enchantment"), Identifier.withDefaultNamespace(name));
    }
}
