// Stand-in for the game's collision context; the real game is not served here.
package net.minecraft.world.phys.shapes;

public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    private CollisionContext() {}

    public static CollisionContext empty() {
        return EMPTY;
    }
}
