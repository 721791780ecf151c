package mellow.unsettling;

import java.util.Collections;
import java.util.List;

import net.minecraft.util.RandomSource;

/** In-place shuffles driven by the game's random source. */
public final class WatchShuffle {
	private WatchShuffle() {}

	/** Fisher–Yates, so every order is equally likely and no player always goes first. */
	public static <T> void shuffle(List<T> list, RandomSource rnd) {
		for (int i = list.size() - 1; i > 0; i--) {
			Collections.swap(list, i, rnd.nextInt(i + 1));
		}
	}
}
