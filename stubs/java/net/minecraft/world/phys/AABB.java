// Stand-in for the game's axis-aligned box; the real game is not served here.
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    /** Squared gap between the two boxes; 0 when they touch or overlap. */
    public double distanceToSqr(AABB o) {
        double dx = Math.max(0, Math.max(minX - o.maxX, o.minX - maxX));
        double dy = Math.max(0, Math.max(minY - o.maxY, o.minY - maxY));
        double dz = Math.max(0, Math.max(minZ - o.maxZ, o.minZ - maxZ));
        return dx * dx + dy * dy + dz * dz;
    }
}
