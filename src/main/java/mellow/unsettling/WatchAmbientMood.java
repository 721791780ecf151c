package mellow.unsettling;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * Time-of-day and weather bias for ambient timing (shorter mean gap via {@link #ambientGapMultiplier}),
 * plus tick trims via {@link #quickerByOneTick} / {@link #quickerRollEvery} and cave darkness pressure.
 */
public final class WatchAmbientMood {

    private WatchAmbientMood() {}

    /** Ticks to trim from delays: 0 when calm, more with rain/thunder and overworld night. */
    public static int moodDelayTrim(ServerLevel level) {
        if (!isSpooky(level)) {
            return 0;
        }
        // The trim is 1 to 3 ticks: 1 for spooky, +1 for rain or thunder, +1 for overworld night.
        int trim = 1;
        if (level.isRaining() || level.isThundering()) {
            trim++;
        }
        if (isOverworldNight(level)) {
            trim++;
        }
        return trim;
    }

    public static boolean isSpooky(ServerLevel level) {
        return level.isRaining() || level.isThundering() || isOverworldNight(level);
    }

    public static boolean isOverworldNight(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }
        // Uses the time within the 24000-tick day. Night is ticks 13000 through 22999.
        long t = level.getOverworldClockTime() % 24000L;
        return t >= 13000L && t < 23000L;
    }

    public static int quickerByOneTick(int delayTicks, ServerLevel level) {
        if (delayTicks <= 0) {
            return delayTicks;
        }
        int trim = moodDelayTrim(level);
        if (trim <= 0) {
            return delayTicks;
        }
        // Never trims below 1 tick, so a delay of 2 with a trim of 3 gives 1. Delays of 0 or less
        // pass through unchanged.
        return Math.max(1, delayTicks - trim);
    }

    /** Slightly raises {@code numerator / denominator} when spooky, capped at denominator-1. */
    public static int boostedNumerator(int numerator, int denominator, ServerLevel level) {
        if (denominator <= 1 || !isSpooky(level)) {
            return numerator;
        }
        int add = 1;
        if (level.isRaining() || level.isThundering()) {
            add++;
        }
        if (isOverworldNight(level)) {
            add++;
        }
        // A numerator already at or above the denominator is also lowered to denominator-1. For
        // example, 2/10 on a rainy night gives 5/10.
        return Math.min(denominator - 1, numerator + add);
    }

    public static int quickerRollEvery(int rollEveryTicks, ServerLevel level) {
        if (rollEveryTicks <= 0) {
            // Intervals of 0 or less become 1 tick, so the roll still runs.
            return Math.max(1, rollEveryTicks);
        }
        int trim = moodDelayTrim(level);
        if (trim <= 0) {
            return Math.max(1, rollEveryTicks);
        }
        return Math.max(1, rollEveryTicks - trim);
    }

    /**
     * Ambient gap: uniform roll between min/max ticks, then scaled by weather/time
     * (spooky conditions reduce wait → more frequent). Result is clamped to at least ~1 minute of ticks.
     */
    public static int pickScaledAmbientDelayTicks(int minTicks, int maxTicks, RandomSource rnd, ServerLevel level) {
        if (maxTicks < minTicks) {
            int t = minTicks;
            minTicks = maxTicks;
            maxTicks = t;
        }
        int span = maxTicks - minTicks + 1;
        // span overflows to 0 or below only for ranges wider than the int range; minTicks is used
        // then.
        int base = span <= 0 ? minTicks : minTicks + rnd.nextInt(span);
        float mult = ambientGapMultiplier(level);
        long scaled = Math.round(base * mult);
        // The lower bound is 1200 ticks, one minute at 20 ticks per second. For example, a base of
        // 6000 on a rainy overworld night gives 6000 × 0.53856 ≈ 3231.
        return (int) Mth.clamp(scaled, 20L * 60L, Integer.MAX_VALUE - 1000L);
    }

    public static float ambientGapMultiplier(ServerLevel level) {
        if (!isSpooky(level)) {
            return 1f;
        }
        float m = 0.72f;
        if (level.isRaining() || level.isThundering()) {
            m *= 0.88f;
        }
        if (isOverworldNight(level)) {
            m *= 0.85f;
        }
        // The lowest product of these factors is about 0.539, so the 0.38 floor is not reached.
        return Mth.clamp(m, 0.38f, 1.0f);
    }

    /**
     * Darkness / confinement pressure near the player in [0,1].
     * Used to intensify ambient mood in caves or dark enclosed spaces.
     */
    public static float caveMoodPressure(ServerLevel level, ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        // Light levels 0..15 map to darkness 1..0.
        float skyDark = 1f - (level.getBrightness(LightLayer.SKY, pos) / 15f);
        float blockDark = 1f - (level.getBrightness(LightLayer.BLOCK, pos) / 15f);
        float enclosed = level.canSeeSky(pos.above()) ? 0f : 1f;
        float depth = 0f;
        if (level.dimension() == Level.OVERWORLD) {
            // depth is 0 at y 64 and above, and rises to 1 at y 16 and below.
            depth = Mth.clamp((64f - pos.getY()) / 48f, 0f, 1f);
        }
        // The weights sum to 1.0, so full darkness, enclosure and depth give exactly 1.
        float pressure = skyDark * 0.44f + blockDark * 0.24f + enclosed * 0.18f + depth * 0.14f;
        return Mth.clamp(pressure, 0f, 1f);
    }

    /** 0.70..1.00 delay multiplier: higher pressure => shorter gap. */
    public static float caveDelayMultiplier(ServerLevel level, ServerPlayer player) {
        float pressure = caveMoodPressure(level, player);
        // A pressure of 1 gives 0.70, and a pressure of 0 gives 1.00.
        return Mth.clamp(1f - pressure * 0.30f, 0.70f, 1.00f);
    }

    /** 1.0..1.9 chance multiplier: darkness/confinement raise the chance. */
    public static float caveChanceMultiplier(ServerLevel level, ServerPlayer player) {
        float pressure = caveMoodPressure(level, player);
        // A pressure of 1 gives 1.90, and a pressure of 0 gives 1.00.
        return Mth.clamp(1f + pressure * 0.90f, 1f, 1.90f);
    }
}
