// Stand-in for the game's fluid state; the real game is not served here.
package net.minecraft.world.level.material;

public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("empty");

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
