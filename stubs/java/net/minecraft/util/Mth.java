// Stand-in for the game's math helpers; the real game is not served here.
package net.minecraft.util;

public final class Mth {
    public static final float RAD_TO_DEG = 57.295776F;

    private Mth() {}

    public static float sin(float r) { return (float) Math.sin(r); }

    public static float cos(float r) { return (float) Math.cos(r); }

    public static int floor(double v) { return (int) Math.floor(v); }

    public static int ceil(double v) { return (int) Math.ceil(v); }

    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }

    public static long clamp(long v, long lo, long hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }

    public static float wrapDegrees(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    /** Turns from a toward b the short way round, by the fraction t. */
    public static float rotLerp(float t, float a, float b) {
        return a + t * wrapDegrees(b - a);
    }
}
