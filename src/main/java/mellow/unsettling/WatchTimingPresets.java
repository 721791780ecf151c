/*
 * Maps a named pack to a fixed set of cadence and chance values written straight into a
 * WatchConfig. apply sends each pack to its own private setter, then sets crashMimicTimingTweaked.
 * CUSTOM or null leaves both the values and the flag untouched. Packs do not all write the same
 * fields, so any field a pack skips keeps whatever value it held before.
 */
package mellow.unsettling;

import net.minecraft.network.chat.Component;

/**
 * Named timing packs that overwrite the config's event cadence values.
 */
public final class WatchTimingPresets {

    /**
     * Judging by the values each setter writes, the packs run from the longest intervals to the
     * shortest; distantRollEveryTicks falls through 100_800, 72_000, 12_000, 900, 180 and 40. In
     * every pack, each min/max pair keeps min no greater than max.
     */
    public enum Pack {
        /** Leaves the current values untouched. */
        CUSTOM,
        MONTH_SCALE_SMP,
        MULTI_WEEK_QUIET,
        BALANCED,
        WEEKEND_ACTIVE,
        DEBUG_MINUTES,
        DEBUG_SECONDS;

        /**
         * The switch covers every constant and has no default, so a new constant without a label
         * here fails to compile.
         */
        public Component label() {
            String s = switch (this) {
                case CUSTOM -> "Custom";
                case MONTH_SCALE_SMP -> "Month (SMP)";
                case MULTI_WEEK_QUIET -> "Week \u00b7 quiet";
                case BALANCED -> "Balanced";
                case WEEKEND_ACTIVE -> "Weekend";
                case DEBUG_MINUTES -> "Debug \u00b7 min";
                case DEBUG_SECONDS -> "Debug \u00b7 sec";
            };
            return Component.literal(s);
        }
    }

    private WatchTimingPresets() {}

    public static void apply(WatchConfig c, Pack pack) {
        // Returning here also keeps crashMimicTimingTweaked from being set for CUSTOM.
        if (pack == null || pack == Pack.CUSTOM) {
            return;
        }
        switch (pack) {
            case MONTH_SCALE_SMP -> applyMonthScaleSmp(c);
            case MULTI_WEEK_QUIET -> applyMultiWeekQuiet(c);
            case BALANCED -> applyBalanced(c);
            case WEEKEND_ACTIVE -> applyWeekendActive(c);
            case DEBUG_MINUTES -> applyDebugMinutes(c);
            case DEBUG_SECONDS -> applyDebugSeconds(c);
            // Never reached, since null and CUSTOM have already returned.
            default -> {}
        }
        // Set after any real pack, whichever subset of fields that pack wrote.
        c.crashMimicTimingTweaked = true;
    }

    /**
     * Longest cadence. At the 20 ticks per second that WatchTabGhost also uses, 100_800 ticks is
     * 84 minutes, and the distant chance pair is 1/120_000. This is one of three packs that also
     * write the light flicker, mob stare and heavy-stare fields.
     */
    private static void applyMonthScaleSmp(WatchConfig c) {
        c.distantRollEveryTicks = 100_800;
        c.distantChanceNumerator = 1;
        c.distantChanceDenominator = 120_000;
        c.mimicStareTicksToFlee = 150;
        c.rareAmbientChatMinTicks = 5_000_000;
        c.rareAmbientChatMaxTicks = 14_000_000;
        c.ambientBlockWorkSessionMinTicks = 1_200_000;
        c.ambientBlockWorkSessionMaxTicks = 2_800_000;
        c.fakeJoinTabEventsMinTicks = 12_000_000;
        c.fakeJoinTabEventsMaxTicks = 30_000_000;
        c.ambientLightFlickerMinTicks = 3_000_000;
        c.ambientLightFlickerMaxTicks = 12_000_000;
        c.ambientMobStareMinTicks = 8_000_000;
        c.ambientMobStareMaxTicks = 28_000_000;
        c.sightingHeavyStareChance = 0.28f;
        c.crashMimicMinTicksBetween = 22_000_000;
        c.crashMimicMaxTicksBetween = 45_000_000;
        c.crashMimicStareTicksMin = 8000;
        c.crashMimicStareTicksMax = 24000;
        c.crashMimicCreepPauseTicks = 34;
        c.crashMimicContactTicks = 9;
        c.crashMimicCloseTimeoutTicks = 620;
        c.crashMimicEffectDelaySeconds = 1.85f;
    }

    /**
     * Writes no ambientLightFlicker, ambientMobStare or sightingHeavyStareChance values, so those
     * stay as they were. For example, choosing this pack after DEBUG_SECONDS keeps flicker at 80
     * to 200 ticks.
     */
    private static void applyMultiWeekQuiet(WatchConfig c) {
        c.distantRollEveryTicks = 72_000;
        c.distantChanceNumerator = 1;
        c.distantChanceDenominator = 90_000;
        c.mimicStareTicksToFlee = 125;
        c.rareAmbientChatMinTicks = 2_200_000;
        c.rareAmbientChatMaxTicks = 5_500_000;
        c.ambientBlockWorkSessionMinTicks = 720_000;
        c.ambientBlockWorkSessionMaxTicks = 1_800_000;
        c.fakeJoinTabEventsMinTicks = 5_000_000;
        c.fakeJoinTabEventsMaxTicks = 12_000_000;
        c.crashMimicMinTicksBetween = 12_000_000;
        c.crashMimicMaxTicksBetween = 24_000_000;
        c.crashMimicStareTicksMin = 5000;
        c.crashMimicStareTicksMax = 16000;
        c.crashMimicCreepPauseTicks = 28;
        c.crashMimicContactTicks = 8;
        c.crashMimicCloseTimeoutTicks = 560;
        c.crashMimicEffectDelaySeconds = 1.55f;
    }

    /**
     * Skips the same three field groups as applyMultiWeekQuiet. The distant chance of 1/12000
     * comes with a 12000-tick interval, which is 10 minutes at 20 ticks per second.
     */
    private static void applyBalanced(WatchConfig c) {
        c.distantRollEveryTicks = 12000;
        c.distantChanceNumerator = 1;
        c.distantChanceDenominator = 12000;
        c.mimicStareTicksToFlee = 95;
        c.rareAmbientChatMinTicks = 550_000;
        c.rareAmbientChatMaxTicks = 1_200_000;
        c.ambientBlockWorkSessionMinTicks = 150_000;
        c.ambientBlockWorkSessionMaxTicks = 360_000;
        c.fakeJoinTabEventsMinTicks = 2_200_000;
        c.fakeJoinTabEventsMaxTicks = 4_800_000;
        c.crashMimicMinTicksBetween = 3_600_000;
        c.crashMimicMaxTicksBetween = 7_200_000;
        c.crashMimicStareTicksMin = 3600;
        c.crashMimicStareTicksMax = 7200;
        c.crashMimicCreepPauseTicks = 22;
        c.crashMimicContactTicks = 6;
        c.crashMimicCloseTimeoutTicks = 500;
        c.crashMimicEffectDelaySeconds = 1.35f;
    }

    /**
     * Also leaves the flicker, mob stare and heavy-stare fields unchanged. Its crash mimic gap of
     * 48_000 to 96_000 ticks is 40 to 80 minutes at 20 ticks per second.
     */
    private static void applyWeekendActive(WatchConfig c) {
        c.distantRollEveryTicks = 900;
        c.distantChanceNumerator = 1;
        c.distantChanceDenominator = 350;
        c.mimicStareTicksToFlee = 75;
        c.rareAmbientChatMinTicks = 45_000;
        c.rareAmbientChatMaxTicks = 96_000;
        c.ambientBlockWorkSessionMinTicks = 8_000;
        c.ambientBlockWorkSessionMaxTicks = 24_000;
        c.fakeJoinTabEventsMinTicks = 500_000;
        c.fakeJoinTabEventsMaxTicks = 1_100_000;
        c.crashMimicMinTicksBetween = 48_000;
        c.crashMimicMaxTicksBetween = 96_000;
        c.crashMimicStareTicksMin = 500;
        c.crashMimicStareTicksMax = 1400;
        c.crashMimicCreepPauseTicks = 18;
        c.crashMimicContactTicks = 5;
        c.crashMimicCloseTimeoutTicks = 420;
        c.crashMimicEffectDelaySeconds = 1.2f;
    }

    /**
     * Writes the full field set, as do MONTH_SCALE_SMP and DEBUG_SECONDS. The distant chance is
     * 1/100 on a 180-tick interval, which is 9 seconds.
     */
    private static void applyDebugMinutes(WatchConfig c) {
        c.distantRollEveryTicks = 180;
        c.distantChanceNumerator = 1;
        c.distantChanceDenominator = 100;
        c.mimicStareTicksToFlee = 45;
        c.rareAmbientChatMinTicks = 8_000;
        c.rareAmbientChatMaxTicks = 20_000;
        c.ambientBlockWorkSessionMinTicks = 2_000;
        c.ambientBlockWorkSessionMaxTicks = 5_000;
        c.fakeJoinTabEventsMinTicks = 80_000;
        c.fakeJoinTabEventsMaxTicks = 180_000;
        c.ambientLightFlickerMinTicks = 4000;
        c.ambientLightFlickerMaxTicks = 12_000;
        c.ambientMobStareMinTicks = 8000;
        c.ambientMobStareMaxTicks = 24_000;
        c.sightingHeavyStareChance = 0.5f;
        c.crashMimicMinTicksBetween = 15_000;
        c.crashMimicMaxTicksBetween = 36_000;
        c.crashMimicStareTicksMin = 250;
        c.crashMimicStareTicksMax = 700;
        c.crashMimicCreepPauseTicks = 14;
        c.crashMimicContactTicks = 5;
        c.crashMimicCloseTimeoutTicks = 350;
        c.crashMimicEffectDelaySeconds = 1.0f;
    }

    private static void applyDebugSeconds(WatchConfig c) {
        c.distantRollEveryTicks = 40;
        // The only pack with a numerator above 1: 2/35, about 5.7 percent.
        c.distantChanceNumerator = 2;
        c.distantChanceDenominator = 35;
        c.mimicStareTicksToFlee = 30;
        c.rareAmbientChatMinTicks = 250;
        c.rareAmbientChatMaxTicks = 800;
        c.ambientBlockWorkSessionMinTicks = 200;
        c.ambientBlockWorkSessionMaxTicks = 500;
        c.fakeJoinTabEventsMinTicks = 2_400;
        c.fakeJoinTabEventsMaxTicks = 4_800;
        c.ambientLightFlickerMinTicks = 80;
        c.ambientLightFlickerMaxTicks = 200;
        c.ambientMobStareMinTicks = 120;
        c.ambientMobStareMaxTicks = 320;
        c.sightingHeavyStareChance = 0.55f;
        c.crashMimicMinTicksBetween = 900;
        c.crashMimicMaxTicksBetween = 1800;
        c.crashMimicStareTicksMin = 120;
        c.crashMimicStareTicksMax = 320;
        c.crashMimicCreepPauseTicks = 10;
        c.crashMimicContactTicks = 4;
        c.crashMimicCloseTimeoutTicks = 280;
        c.crashMimicEffectDelaySeconds = 0.85f;
    }
}
