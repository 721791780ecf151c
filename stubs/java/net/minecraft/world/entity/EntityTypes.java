// Stand-in for the game's entity types; the real game is not served here.
// The ones the mod and the jobs' scenes use.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.decoration.Mannequin;

public final class EntityTypes {
    /** Summonable types by their game name, for the host's summon. */
    public static final Map<String, EntityType<?>> BY_NAME = new LinkedHashMap<>();

    public static final EntityType<Mannequin> MANNEQUIN = add(new EntityType<>("mannequin", 0.6f, 1.8f, Mannequin::new));
    public static final EntityType<TamableAnimal> WOLF = add(new EntityType<>("wolf", 0.6f, 0.85f, TamableAnimal::new));
    public static final EntityType<TamableAnimal> CAT = add(new EntityType<>("cat", 0.6f, 0.7f, TamableAnimal::new));
    public static final EntityType<Mob> COW = add(new EntityType<>("cow", 0.9f, 1.4f, Mob::new));
    public static final EntityType<Mob> ZOMBIE = add(new EntityType<>("zombie", 0.6f, 1.95f, Mob::new));

    private EntityTypes() {}

    private static <T extends Entity> EntityType<T> add(EntityType<T> type) {
        BY_NAME.put(type.toString(), type);
        return type;
    }
}
