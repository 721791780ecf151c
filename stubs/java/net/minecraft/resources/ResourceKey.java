// Stand-in for the game's typed registry key; the real game is not served here.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<T> create(Identifier registry, Identifier location) {
        return new ResourceKey<>(registry, location);
    }
}
