// Stand-in for the game's registry holder; the real game is not served here.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface Holder<T> {
    T value();

    record Reference<T>(Identifier id, T value) implements Holder<T> {}
}
