// Stand-in for the game's random source; the real game is not served here.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers five draws; the game's interface also has nextGaussian and setSeed.
 */
public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    long nextLong();

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
            public boolean nextBoolean() { return r.nextBoolean(); }
            public long nextLong() { return r.nextLong(); }
        };
    }
}
