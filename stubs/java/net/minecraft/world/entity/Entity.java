// Stand-in for the game's entity; the real game is not served here.
// Id, position, rotation, box and view; no physics or AI.
package net.minecraft.world.entity;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private final UUID uuid;
    private final RandomSource random;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Seeds from the level's random, so one world seed repeats every entity's UUID; the game
        // gives each entity an unseeded random.
        this.random = RandomSource.create(level.getRandom().nextLong());
        this.uuid = new UUID(random.nextLong(), random.nextLong());
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public RandomSource getRandom() { return random; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        if (!removed) {
            removed = true;
            level.removeEntity(this);
        }
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public AABB getBoundingBox() {
        double w = type.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public double getEyeHeight() { return type.height() * 0.85; }

    /**
     * Ignores partialTick; the game interpolates between the previous and current position.
     */
    public Vec3 getEyePosition(float partialTick) { return new Vec3(x, y + getEyeHeight(), z); }

    /** Yaw 0 faces +Z (south), 90 faces -X; positive pitch looks down. */
    public Vec3 getViewVector(float partialTick) {
        // Ignores partialTick and uses the current rotation; the game interpolates rotation
        // between ticks for partial values.
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getLookAngle() { return getViewVector(1.0f); }

    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    /** The block the entity stands on. */
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public void setCustomName(Component name) { this.customName = name; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public Component getName() { return customName != null ? customName : defaultName(); }

    protected Component defaultName() { return Component.literal(type.toString()); }

    public ProblemReporter.PathElement problemPath() { return new ProblemReporter.PathElement(type + "@" + uuid); }

    /** One line for the host: type, short id, name, position, rotation and extras. */
    public String describe() {
        return String.format(Locale.ROOT, "%s %s \"%s\"%s at %.2f %.2f %.2f yaw %.1f pitch %.1f", type,
                uuid.toString().substring(0, 8), getName().getString(), customNameVisible ? " (name shown)" : "",
                x, y, z, yRot, xRot);
    }
}
