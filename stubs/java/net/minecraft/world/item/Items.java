// Stand-in for the game's item list; the real game is not served here.
// The items the mod gives its mannequins.
package net.minecraft.world.item;

/**
 * Holds only the items listed here, built as plain records with no registry entry; the game's
 * Items registers every item in the item registry.
 */
public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item COPPER_HELMET = new Item("copper_helmet");
    public static final Item COPPER_CHESTPLATE = new Item("copper_chestplate");
    public static final Item COPPER_BOOTS = new Item("copper_boots");
    public static final Item COPPER_SWORD = new Item("copper_sword");
    public static final Item COPPER_PICKAXE = new Item("copper_pickaxe");
    public static final Item IRON_HELMET = new Item("iron_helmet");
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate");
    public static final Item IRON_LEGGINGS = new Item("iron_leggings");
    public static final Item IRON_BOOTS = new Item("iron_boots");
    public static final Item IRON_SWORD = new Item("iron_sword");
    public static final Item IRON_PICKAXE = new Item("iron_pickaxe");
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet");
    public static final Item DIAMOND_SWORD = new Item("diamond_sword");
    public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe");
    public static final Item NETHERITE_HELMET = new Item("netherite_helmet");
    public static final Item NETHERITE_CHESTPLATE = new Item("netherite_chestplate");
    public static final Item NETHERITE_LEGGINGS = new Item("netherite_leggings");
    public static final Item NETHERITE_BOOTS = new Item("netherite_boots");
    public static final Item NETHERITE_PICKAXE = new Item("netherite_pickaxe");
    public static final Item SHIELD = new Item("shield");
    public static final Item TORCH = new Item("torch");

    private Items() {}
}
