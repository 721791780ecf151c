// Stand-in for the game's ray-cast request; the real game is not served here.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collision) {
    /** Which block shapes stop the ray; only collision shapes are modelled here. */
    public enum Block {
        COLLIDER
    }

    /** Whether fluids stop the ray; they never do here. */
    public enum Fluid {
        NONE
    }
}
