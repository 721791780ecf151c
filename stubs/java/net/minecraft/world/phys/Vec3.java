// Stand-in for the game's 3D vector; the real game is not served here.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(BlockPos p) { return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5); }

    public static Vec3 atBottomCenterOf(BlockPos p) { return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }

    public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }

    public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vec3 normalize() {
        double l = length();
        return l < 1.0E-4 ? new Vec3(0, 0, 0) : scale(1.0 / l);
    }

    public double distanceToSqr(Vec3 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Prints two decimals with no brackets, unlike the game's form, which puts the numbers in
     * parentheses separated by commas.
     */
    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }
}
