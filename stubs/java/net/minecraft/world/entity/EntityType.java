// Stand-in for the game's entity type: id, size and factory; the real game is not served here.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final String id;
    private final float width;
    private final float height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory.apply(this, level);
    }

    public float width() { return width; }

    public float height() { return height; }

    @Override
    public String toString() {
        return id;
    }
}
