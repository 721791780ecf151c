/*
 * Holds every tunable as one mutable shared object that is read from and written to watch.json in
 * the Fabric config directory with a shared Gson. load() parses the file, or builds defaults and
 * writes them when the file is absent, and then clampAll() runs the versioned migration steps and
 * range clamps. applyFromJson runs the same pipeline on a JSON string and then saves. Readers call
 * get(), which returns whichever object was installed last, so a reference kept across a load or
 * apply still points at the old object. The crash-mimic helpers compare timing fields against the
 * RECOMMENDED constants, or reset the fields to them.
 */
package mellow.unsettling;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Loaded from config/watch.json. Tunables for mimic timing and difficulty.
 */
public final class WatchConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing writes one field per line in watch.json; this same Gson serves load, save,
     * applyFromJson and callers of gson().
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson builds objects through the no-arg constructor, so a JSON file without this field reads
     * as 0. That value makes clampAll run all thirteen migration steps, each raising the number by
     * one, up to 13.
     */
    public int configVersion = 0;

    /** Master switch for the mod. */
    public boolean modEnabled = true;

    /** @deprecated Kept in JSON for old configs. */
    @Deprecated
    public boolean malfunctionAllowed = false;

    /** @deprecated Kept in JSON for old configs. */
    @Deprecated
    public boolean playerlistCommandsEnabled = true;

    /**
     * Migration step 1 forces this switch, the next two, modEnabled, playerlistCommandsEnabled and
     * mimicStareEnabled back to true for configs below version 1.
     */
    public boolean distantMimicEnabled = true;
    public boolean sightingMimicSpawnsEnabled = true;
    public boolean mannequinBehaviourEnabled = true;
    /** Lets mimics stare at the watched player. */
    public boolean mimicStareEnabled = true;
    /**
     * clampAll replaces a null or empty list with these same nine names and otherwise copies the
     * list into a fresh ArrayList, so after clamping the field is a mutable list.
     */
    public List<String> mimicNames = new ArrayList<>(List.of("Evets", "Xela", "Ira", "Efe", "Iak", "Anekam", "Roon", "Ynnus", "Iruz"));
    /** Ticks between distant-watch rolls (~20 ticks/s). */
    public int distantRollEveryTicks = 24000;
    /**
     * clampAll checks neither of these two fields nor the three distant distances below, so they
     * reach callers exactly as parsed.
     */
    public int distantChanceNumerator = 1;
    public int distantChanceDenominator = 20000;
    public int distantMinDistance = 88;
    public int distantMaxDistance = 148;
    public int distantFleeDistance = 22;
    /** Min/max horizontal distance for sighting spawns. */
    public int sightingMinDistance = 60;
    /**
     * clampSightingFields keeps this at least sightingMinDistance + 4 and otherwise sets it to min
     * + 20, so with a min of 60 the result is 80.
     */
    public int sightingMaxDistance = 84;
    /**
     * Below 2 this becomes 16. Above sightingMinDistance - 4 it becomes max(4, min - 8): with a
     * min of 60, a flee distance of 58 exceeds 56 and becomes 52.
     */
    public int sightingFleeDistance = 16;
    /**
     * NaN becomes 0.35 and other values are pinned into 0..1; migration step 10 also resets this
     * to 0.35.
     */
    public float sightingHeavyStareChance = 0.35F;
    /** Far awareness range in blocks. */
    public int mimicAwarenessFarBlocks = 92;
    /** Mid awareness range in blocks. */
    public int mimicAwarenessMidBlocks = 52;
    /** Stare ticks (~seconds*20) before a mimic switches to walking away. */
    public int mimicStareTicksToFlee = 88;

    /** Rare one-line ambient chat messages. */
    public boolean rareAmbientChatEnabled = true;
    /**
     * A min below 200 becomes 1,200,000. A max less than 60,000 above the min becomes min +
     * 1,200,000 when min >= 400,000, else min + 60,000: min 500,000 with max 520,000 gives
     * 1,700,000. Any max is then capped at 200,000,000.
     */
    public int rareAmbientChatMinTicks = 1_200_000;
    public int rareAmbientChatMaxTicks = 2_400_000;
    /**
     * A null or empty list is replaced by a three-message list, not by these eight; a non-empty
     * list is copied into a new ArrayList.
     */
    public List<String> rareAmbientChatMessages = new ArrayList<>(List.of("?", "hello", "hi", "hey", "what?", "huh", "yo", "hm"));

    /** Rare bed event; interval bounds in ticks. */
    public boolean ambientRareBedEventEnabled = true;
    /**
     * Clamped like the chat interval but with a 1,500,000 span: min 300 with max 300 is below the
     * 400,000 threshold, so max becomes 300 + 60,000 = 60,300.
     */
    public int ambientRareBedEventMinTicks = 1_500_000;
    public int ambientRareBedEventMaxTicks = 3_000_000;

    /** Rare load flash event. */
    public boolean ambientRareLoadFlashEnabled = true;
    /** Random interval bounds in ticks. */
    public int ambientRareLoadFlashMinTicks = 1_800_000;
    /**
     * Same clamp pattern as the bed event, with 1,800,000 as both the reset min and the wide span.
     */
    public int ambientRareLoadFlashMaxTicks = 3_600_000;

    /** Occasional environmental idle work (hitting blocks). */
    public boolean ambientBlockWorkEnabled = true;
    /** Approx. ticks between starting another session. */
    public int ambientBlockWorkSessionMinTicks = 72_000;
    /**
     * A min below 200 resets to 3,600, not to the 72,000 default. A max less than 200 above the
     * min becomes min + 8,400, and the max is capped at 2,000,000 while the min has no upper
     * bound.
     */
    public int ambientBlockWorkSessionMaxTicks = 240_000;
    /** How many times attacks repeat on the same target per session (random min..max). */
    public int ambientBlockWorkMinHits = 1;
    /**
     * The min is pinned to 1..16, then the max is raised to at least the min and capped at 24: min
     * 20 with max 3 ends as 16 and 16.
     */
    public int ambientBlockWorkMaxHits = 6;

    /** Fake tab join/spectator rows. */
    public boolean fakeJoinTabEventsEnabled = true;
    /** Wait between eligible events in ticks. */
    public int fakeJoinTabEventsMinTicks = 5_184_000;
    /**
     * A min below 600 resets to 5,184,000. A too-close max gets a 3,456,000 span when min >=
     * 1,000,000, so the reset min yields exactly the 8,640,000 default, and a 60,000 span
     * otherwise.
     */
    public int fakeJoinTabEventsMaxTicks = 8_640_000;

    /** Rare flicker of block lights. */
    public boolean ambientLightFlickerEnabled = true;
    /** Random ticks between attempts. */
    public int ambientLightFlickerMinTicks = 900_000;
    /**
     * A flicker min below 60,000 resets to 900,000, and a too-close max becomes min + 2,160,000,
     * which gives 3,060,000 from the reset min rather than this default.
     */
    public int ambientLightFlickerMaxTicks = 3_600_000;

    /** One passive mob staring at the player. */
    public boolean ambientMobStareEnabled = true;
    /**
     * A mob-stare min below 120,000 resets to 1,800,000, and a max less than 60,000 above it
     * becomes min + 4,320,000. Both maxima are capped at 200,000,000.
     */
    public int ambientMobStareMinTicks = 1_800_000;
    public int ambientMobStareMaxTicks = 7_200_000;

    // --- Singleplayer crash mimic ---
    /** Master switch for the crash mimic. */
    public boolean crashMimicEnabled = false;
    /** When true, the crash mimic may also crash the client. */
    public boolean crashMimicCrashClient = false;
    /**
     * Instance initializers may name static fields declared later, so these fields start from the
     * preset below. In clampCrashMimicFields, values under a floor are reset to the preset rather
     * than raised to the floor, while values over a ceiling are pinned to the ceiling.
     */
    public int crashMimicMinTicksBetween = RECOMMENDED_CRASH_MIN_TICKS_BETWEEN;
    public int crashMimicMaxTicksBetween = RECOMMENDED_CRASH_MAX_TICKS_BETWEEN;
    /**
     * A min below 16 becomes 48, and a max less than 8 above the min becomes min + 40.
     */
    public int crashMimicFarMinBlocks = RECOMMENDED_CRASH_FAR_MIN_BLOCKS;
    public int crashMimicFarMaxBlocks = RECOMMENDED_CRASH_FAR_MAX_BLOCKS;
    /**
     * Migration step 7 restores the preset when both bounds are very large. A min below 120
     * becomes 1,800, a max less than 200 above the min becomes min + 1,800, and the max is capped
     * at 500,000.
     */
    public int crashMimicStareTicksMin = RECOMMENDED_CRASH_STARE_TICKS_MIN;
    public int crashMimicStareTicksMax = RECOMMENDED_CRASH_STARE_TICKS_MAX;
    /**
     * Kept in 1..12; values below 1 become 5.
     */
    public int crashMimicCreepSteps = RECOMMENDED_CRASH_CREEP_STEPS;
    /**
     * Only a lower bound: values below 1 become 22.
     */
    public int crashMimicCreepPauseTicks = RECOMMENDED_CRASH_CREEP_PAUSE_TICKS;
    /**
     * Kept in 5..200; values below 5 become 32.
     */
    public int crashMimicCreepStepCenti = RECOMMENDED_CRASH_CREEP_STEP_CENTI;
    /**
     * Kept in 1..40; values below 1 become 6.
     */
    public int crashMimicContactTicks = RECOMMENDED_CRASH_CONTACT_TICKS;
    /**
     * Kept in 60..6000; values below 60 become 500.
     */
    public int crashMimicCloseTimeoutTicks = RECOMMENDED_CRASH_CLOSE_TIMEOUT_TICKS;
    /** Delay before the crash effect, in seconds. */
    public float crashMimicEffectDelaySeconds = RECOMMENDED_CRASH_EFFECT_DELAY_SECONDS;
    /** Stinger sound volume (clamped). */
    public float crashMimicStingerVolume = RECOMMENDED_CRASH_STINGER_VOLUME;
    /** Distance in blocks at which the approach triggers. */
    public int crashMimicNearTriggerBlocks = 7;
    /** Approach distance in blocks. */
    public int crashMimicApproachBlocks = 16;

    /** True when crash-mimic timings differ from the recommended preset. */
    public boolean crashMimicTimingTweaked = false;

    /** Recommended preset for the crash mimic timings. */
    public static final int RECOMMENDED_CRASH_MIN_TICKS_BETWEEN = 3_600_000;
    public static final int RECOMMENDED_CRASH_MAX_TICKS_BETWEEN = 7_200_000;
    /**
     * RECOMMENDED_CRASH_FAR_MAX_BLOCKS / 6 = 16 is the recommended approach distance, used by
     * migration step 7, both preset helpers and the approach clamp.
     */
    public static final int RECOMMENDED_CRASH_FAR_MIN_BLOCKS = 48;
    public static final int RECOMMENDED_CRASH_FAR_MAX_BLOCKS = 96;
    public static final int RECOMMENDED_CRASH_STARE_TICKS_MIN = 1_800;
    public static final int RECOMMENDED_CRASH_STARE_TICKS_MAX = 3_600;
    public static final int RECOMMENDED_CRASH_CREEP_STEPS = 5;
    public static final int RECOMMENDED_CRASH_CREEP_PAUSE_TICKS = 22;
    public static final int RECOMMENDED_CRASH_CREEP_STEP_CENTI = 32;
    public static final int RECOMMENDED_CRASH_CONTACT_TICKS = 6;
    public static final int RECOMMENDED_CRASH_CLOSE_TIMEOUT_TICKS = 500;
    /**
     * The two float presets are compared with approxEq, not ==.
     */
    public static final float RECOMMENDED_CRASH_EFFECT_DELAY_SECONDS = 1.35F;
    public static final float RECOMMENDED_CRASH_STINGER_VOLUME = 3.8F;

    /**
     * Starts as an unclamped default (configVersion 0) so get() has a value before load(). load()
     * and applyFromJson install a new object rather than mutating this one.
     */
    private static WatchConfig instance = new WatchConfig();

    public static WatchConfig get() {
        return instance;
    }

    /**
     * Exposes the same Gson used for watch.json, so other serialization uses identical settings.
     */
    public static Gson gson() {
        return GSON;
    }

    /**
     * Null input, or input longer than 512,000 characters, is ignored. A parsed object is migrated
     * and clamped before it replaces the instance and is saved. Malformed JSON, or JSON that
     * parses to null, leaves the previous config installed.
     */
    public static void applyFromJson(String json) {
        if (json == null || json.length() > 512_000) {
            return;
        }
        try {
            // Syntax or type errors throw here and land in the catch below, before instance
            // changes.
            WatchConfig parsed = GSON.fromJson(json, WatchConfig.class);
            if (parsed == null) {
                return;
            }
            parsed.clampAll();
            // Clamping first means get() never exposes the unmigrated parse result.
            instance = parsed;
            save();
        } catch (Exception e) {
            LOGGER.warn("Failed to apply watch.json from network", e);
        }
    }

    /** Migrates older configs step by step by version, then clamps every field. */
    public void clampAll() {
        // Captured before migration bumps the version; only configs that started below 3 get
        // crashMimicTimingTweaked recomputed at the end.
        int versionBefore = this.configVersion;
        // Each block runs only when the version is below its number and then sets the version to
        // that number. A version-0 config passes through all thirteen steps in order, a version-5
        // config runs steps 6 to 13, and a version-13 config skips them all.
        if (this.configVersion < 1) {
            this.configVersion = 1;
            this.modEnabled = true;
            this.playerlistCommandsEnabled = true;
            this.distantMimicEnabled = true;
            this.sightingMimicSpawnsEnabled = true;
            this.mannequinBehaviourEnabled = true;
            this.mimicStareEnabled = true;
        }
        if (this.configVersion < 2) {
            this.configVersion = 2;
            this.crashMimicEnabled = false;
            this.crashMimicCrashClient = false;
            this.crashMimicMinTicksBetween = RECOMMENDED_CRASH_MIN_TICKS_BETWEEN;
            this.crashMimicMaxTicksBetween = RECOMMENDED_CRASH_MAX_TICKS_BETWEEN;
            this.crashMimicFarMinBlocks = RECOMMENDED_CRASH_FAR_MIN_BLOCKS;
            this.crashMimicFarMaxBlocks = RECOMMENDED_CRASH_FAR_MAX_BLOCKS;
            this.crashMimicStareTicksMin = RECOMMENDED_CRASH_STARE_TICKS_MIN;
            this.crashMimicStareTicksMax = RECOMMENDED_CRASH_STARE_TICKS_MAX;
            this.crashMimicCreepSteps = RECOMMENDED_CRASH_CREEP_STEPS;
            this.crashMimicCreepPauseTicks = RECOMMENDED_CRASH_CREEP_PAUSE_TICKS;
            this.crashMimicCreepStepCenti = RECOMMENDED_CRASH_CREEP_STEP_CENTI;
            this.crashMimicContactTicks = RECOMMENDED_CRASH_CONTACT_TICKS;
            this.crashMimicCloseTimeoutTicks = RECOMMENDED_CRASH_CLOSE_TIMEOUT_TICKS;
        }
        // Steps 3 and 12 only raise the version number.
        if (this.configVersion < 3) {
            this.configVersion = 3;
        }
        if (this.configVersion < 4) {
            this.configVersion = 4;
            this.modEnabled = true;
        }
        if (this.configVersion < 5) {
            this.configVersion = 5;
            // With the crash mimic off, the client-crash option is cleared too; an enabled crash
            // mimic keeps its setting.
            if (!this.crashMimicEnabled) {
                this.crashMimicCrashClient = false;
            }
        }
        if (this.configVersion < 6) {
            this.configVersion = 6;
            this.crashMimicEffectDelaySeconds = RECOMMENDED_CRASH_EFFECT_DELAY_SECONDS;
            this.crashMimicStingerVolume = RECOMMENDED_CRASH_STINGER_VOLUME;
            this.crashMimicNearTriggerBlocks = 7;
        }
        if (this.configVersion < 7) {
            this.configVersion = 7;
            // The stare bounds are reset only when both are this large; the approach distance is
            // set to 16 whatever its old value.
            if (this.crashMimicStareTicksMin >= 20_000 && this.crashMimicStareTicksMax >= 40_000) {
                this.crashMimicStareTicksMin = RECOMMENDED_CRASH_STARE_TICKS_MIN;
                this.crashMimicStareTicksMax = RECOMMENDED_CRASH_STARE_TICKS_MAX;
            }
            this.crashMimicApproachBlocks = RECOMMENDED_CRASH_FAR_MAX_BLOCKS / 6;
        }
        if (this.configVersion < 8) {
            this.configVersion = 8;
            // Only a list of exactly two entries, Steve then Alex in any letter case, is swapped
            // for the nine-name default; every other list is kept.
            if (this.mimicNames != null
                    && this.mimicNames.size() == 2
                    && "Steve".equalsIgnoreCase(this.mimicNames.get(0))
                    && "Alex".equalsIgnoreCase(this.mimicNames.get(1))) {
                this.mimicNames = new ArrayList<>(
                        List.of("Evets", "Xela", "Ira", "Efe", "Iak", "Anekam", "Roon", "Ynnus", "Iruz"));
            }
        }
        if (this.configVersion < 9) {
            this.configVersion = 9;
            this.fakeJoinTabEventsEnabled = true;
            this.fakeJoinTabEventsMinTicks = 5_184_000;
            this.fakeJoinTabEventsMaxTicks = 8_640_000;
        }
        if (this.configVersion < 10) {
            this.configVersion = 10;
            this.ambientLightFlickerEnabled = true;
            this.ambientLightFlickerMinTicks = 900_000;
            this.ambientLightFlickerMaxTicks = 3_600_000;
            this.ambientMobStareEnabled = true;
            this.ambientMobStareMinTicks = 1_800_000;
            this.ambientMobStareMaxTicks = 7_200_000;
            this.sightingHeavyStareChance = 0.35F;
        }
        if (this.configVersion < 11) {
            this.configVersion = 11;
            this.ambientRareBedEventEnabled = true;
            this.ambientRareBedEventMinTicks = 1_500_000;
            this.ambientRareBedEventMaxTicks = 3_000_000;
        }
        if (this.configVersion < 12) {
            this.configVersion = 12;
        }
        if (this.configVersion < 13) {
            this.configVersion = 13;
            this.ambientRareLoadFlashEnabled = true;
            this.ambientRareLoadFlashMinTicks = 1_800_000;
            this.ambientRareLoadFlashMaxTicks = 3_600_000;
        }
        // Runs after every migration, whatever the version, so later code can rely on a non-empty
        // mutable list.
        if (this.mimicNames == null || this.mimicNames.isEmpty()) {
            this.mimicNames = new ArrayList<>(
                    List.of("Evets", "Xela", "Ira", "Efe", "Iak", "Anekam", "Roon", "Ynnus", "Iruz"));
        } else {
            this.mimicNames = new ArrayList<>(this.mimicNames);
        }
        // Each helper touches its own fields only, so their order relative to one another does not
        // change the result; inside each helper the min is fixed before the max is compared to it.
        clampSightingFields();
        clampAwarenessFields();
        clampStareField();
        clampRareAmbientChatFields();
        clampAmbientRareBedEventFields();
        clampAmbientRareLoadFlashFields();
        clampAmbientBlockWorkFields();
        clampFakeJoinTabFields();
        clampAmbientOddMomentFields();
        clampSightingHeavyStareChance();
        clampCrashMimicFields();
        if (versionBefore < 3) {
            // Checked after clamping, so a value that clamping replaced with the preset counts as
            // matching.
            this.crashMimicTimingTweaked = !matchesRecommendedCrashMimicTimings(this);
        }
    }

    /**
     * Compares fourteen timing fields with the preset; crashMimicNearTriggerBlocks is not part of
     * the check.
     */
    public static boolean matchesRecommendedCrashMimicTimings(WatchConfig c) {
        return c.crashMimicMinTicksBetween == RECOMMENDED_CRASH_MIN_TICKS_BETWEEN
                && c.crashMimicMaxTicksBetween == RECOMMENDED_CRASH_MAX_TICKS_BETWEEN
                && c.crashMimicFarMinBlocks == RECOMMENDED_CRASH_FAR_MIN_BLOCKS
                && c.crashMimicFarMaxBlocks == RECOMMENDED_CRASH_FAR_MAX_BLOCKS
                && c.crashMimicStareTicksMin == RECOMMENDED_CRASH_STARE_TICKS_MIN
                && c.crashMimicStareTicksMax == RECOMMENDED_CRASH_STARE_TICKS_MAX
                && c.crashMimicApproachBlocks == RECOMMENDED_CRASH_FAR_MAX_BLOCKS / 6
                && c.crashMimicCreepSteps == RECOMMENDED_CRASH_CREEP_STEPS
                && c.crashMimicCreepPauseTicks == RECOMMENDED_CRASH_CREEP_PAUSE_TICKS
                && c.crashMimicCreepStepCenti == RECOMMENDED_CRASH_CREEP_STEP_CENTI
                && c.crashMimicContactTicks == RECOMMENDED_CRASH_CONTACT_TICKS
                && c.crashMimicCloseTimeoutTicks == RECOMMENDED_CRASH_CLOSE_TIMEOUT_TICKS
                && approxEq(c.crashMimicEffectDelaySeconds, RECOMMENDED_CRASH_EFFECT_DELAY_SECONDS)
                && approxEq(c.crashMimicStingerVolume, RECOMMENDED_CRASH_STINGER_VOLUME);
    }

    private static boolean approxEq(float a, float b) {
        // The 0.0005 tolerance lets floats that went through JSON text still count as equal to the
        // float constants.
        return Math.abs(a - b) < 0.0005F;
    }

    /** Writes the recommended preset into the timing fields (call {@link #save()} after). */
    public static void applyRecommendedCrashMimicTimings(WatchConfig c) {
        c.crashMimicMinTicksBetween = RECOMMENDED_CRASH_MIN_TICKS_BETWEEN;
        c.crashMimicMaxTicksBetween = RECOMMENDED_CRASH_MAX_TICKS_BETWEEN;
        c.crashMimicFarMinBlocks = RECOMMENDED_CRASH_FAR_MIN_BLOCKS;
        c.crashMimicFarMaxBlocks = RECOMMENDED_CRASH_FAR_MAX_BLOCKS;
        c.crashMimicStareTicksMin = RECOMMENDED_CRASH_STARE_TICKS_MIN;
        c.crashMimicStareTicksMax = RECOMMENDED_CRASH_STARE_TICKS_MAX;
        c.crashMimicApproachBlocks = RECOMMENDED_CRASH_FAR_MAX_BLOCKS / 6;
        c.crashMimicCreepSteps = RECOMMENDED_CRASH_CREEP_STEPS;
        c.crashMimicCreepPauseTicks = RECOMMENDED_CRASH_CREEP_PAUSE_TICKS;
        c.crashMimicCreepStepCenti = RECOMMENDED_CRASH_CREEP_STEP_CENTI;
        c.crashMimicContactTicks = RECOMMENDED_CRASH_CONTACT_TICKS;
        c.crashMimicCloseTimeoutTicks = RECOMMENDED_CRASH_CLOSE_TIMEOUT_TICKS;
        c.crashMimicEffectDelaySeconds = RECOMMENDED_CRASH_EFFECT_DELAY_SECONDS;
        c.crashMimicStingerVolume = RECOMMENDED_CRASH_STINGER_VOLUME;
    }

    private void clampCrashMimicFields() {
        if (this.crashMimicMinTicksBetween < 400) {
            this.crashMimicMinTicksBetween = RECOMMENDED_CRASH_MIN_TICKS_BETWEEN;
        }
        // The max is measured against the min already fixed above: min 400 with max 1,000 fails
        // the 60,400 floor and becomes 400 + 3,600,000 = 3,600,400.
        if (this.crashMimicMaxTicksBetween < this.crashMimicMinTicksBetween + 60_000) {
            this.crashMimicMaxTicksBetween = this.crashMimicMinTicksBetween + RECOMMENDED_CRASH_MIN_TICKS_BETWEEN;
        }
        // Only the max has a ceiling here; a min over 50,000,000 stays as is.
        if (this.crashMimicMaxTicksBetween > 50_000_000) {
            this.crashMimicMaxTicksBetween = 50_000_000;
        }
        if (this.crashMimicFarMinBlocks < 16) {
            this.crashMimicFarMinBlocks = RECOMMENDED_CRASH_FAR_MIN_BLOCKS;
        }
        if (this.crashMimicFarMaxBlocks < this.crashMimicFarMinBlocks + 8) {
            this.crashMimicFarMaxBlocks = this.crashMimicFarMinBlocks + 40;
        }
        if (this.crashMimicStareTicksMin < 120) {
            this.crashMimicStareTicksMin = RECOMMENDED_CRASH_STARE_TICKS_MIN;
        }
        if (this.crashMimicStareTicksMax < this.crashMimicStareTicksMin + 200) {
            this.crashMimicStareTicksMax =
                    this.crashMimicStareTicksMin + (RECOMMENDED_CRASH_STARE_TICKS_MAX - RECOMMENDED_CRASH_STARE_TICKS_MIN);
        }
        if (this.crashMimicStareTicksMax > 500_000) {
            this.crashMimicStareTicksMax = 500_000;
        }
        if (this.crashMimicCreepSteps < 1) {
            this.crashMimicCreepSteps = RECOMMENDED_CRASH_CREEP_STEPS;
        }
        if (this.crashMimicCreepSteps > 12) {
            this.crashMimicCreepSteps = 12;
        }
        if (this.crashMimicCreepPauseTicks < 1) {
            this.crashMimicCreepPauseTicks = RECOMMENDED_CRASH_CREEP_PAUSE_TICKS;
        }
        if (this.crashMimicCreepStepCenti < 5) {
            this.crashMimicCreepStepCenti = RECOMMENDED_CRASH_CREEP_STEP_CENTI;
        }
        if (this.crashMimicCreepStepCenti > 200) {
            this.crashMimicCreepStepCenti = 200;
        }
        if (this.crashMimicContactTicks < 1) {
            this.crashMimicContactTicks = RECOMMENDED_CRASH_CONTACT_TICKS;
        }
        if (this.crashMimicContactTicks > 40) {
            this.crashMimicContactTicks = 40;
        }
        if (this.crashMimicCloseTimeoutTicks < 60) {
            this.crashMimicCloseTimeoutTicks = RECOMMENDED_CRASH_CLOSE_TIMEOUT_TICKS;
        }
        if (this.crashMimicCloseTimeoutTicks > 6000) {
            this.crashMimicCloseTimeoutTicks = 6000;
        }
        if (this.crashMimicEffectDelaySeconds < 0.08F) {
            this.crashMimicEffectDelaySeconds = RECOMMENDED_CRASH_EFFECT_DELAY_SECONDS;
        }
        if (this.crashMimicEffectDelaySeconds > 12.0F) {
            this.crashMimicEffectDelaySeconds = 12.0F;
        }
        if (this.crashMimicStingerVolume < 0.25F) {
            this.crashMimicStingerVolume = RECOMMENDED_CRASH_STINGER_VOLUME;
        }
        if (this.crashMimicStingerVolume > 12.0F) {
            this.crashMimicStingerVolume = 12.0F;
        }
        if (this.crashMimicNearTriggerBlocks < 2) {
            this.crashMimicNearTriggerBlocks = 7;
        }
        if (this.crashMimicNearTriggerBlocks > 32) {
            this.crashMimicNearTriggerBlocks = 32;
        }
        if (this.crashMimicApproachBlocks < 6) {
            this.crashMimicApproachBlocks = RECOMMENDED_CRASH_FAR_MAX_BLOCKS / 6;
        }
        if (this.crashMimicApproachBlocks > 48) {
            this.crashMimicApproachBlocks = 48;
        }
    }

    /**
     * The file path is resolved from the loader's config directory on each call.
     */
    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("watch.json");
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // An empty file parses to null, which the next check turns into defaults.
                instance = GSON.fromJson(reader, WatchConfig.class);
                if (instance == null) {
                    instance = new WatchConfig();
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to read watch.json, using defaults.", e);
                instance = new WatchConfig();
            }
        } else {
            // Migrated before this save, so the file written holds the current configVersion and
            // the next load keeps the user's edits.
            instance = new WatchConfig();
            instance.clampAll();
            save();
        }
        // For a file that was read, migrated and clamped values are held only in memory here; they
        // reach disk on the next save().
        instance.clampAll();
    }

    /**
     * Ensures a min of at least 8, a max at least 4 above it and a flee distance under min - 4,
     * fixing the min first so the other two compare against the corrected value.
     */
    private void clampSightingFields() {
        if (this.sightingMinDistance < 8) {
            this.sightingMinDistance = 60;
        }
        if (this.sightingMaxDistance < this.sightingMinDistance + 4) {
            this.sightingMaxDistance = this.sightingMinDistance + 20;
        }
        if (this.sightingFleeDistance < 2) {
            this.sightingFleeDistance = 16;
        }
        if (this.sightingFleeDistance > this.sightingMinDistance - 4) {
            this.sightingFleeDistance = Math.max(4, this.sightingMinDistance - 8);
        }
    }

    /**
     * A mid range below 12 becomes 52. A far range less than 12 beyond mid becomes mid + 40: mid
     * 30 with far 35 gives 70.
     */
    private void clampAwarenessFields() {
        if (this.mimicAwarenessMidBlocks < 12) {
            this.mimicAwarenessMidBlocks = 52;
        }
        if (this.mimicAwarenessFarBlocks < this.mimicAwarenessMidBlocks + 12) {
            this.mimicAwarenessFarBlocks = this.mimicAwarenessMidBlocks + 40;
        }
    }

    /**
     * Kept in 25..400 ticks; values below 25 reset to 88 rather than 25.
     */
    private void clampStareField() {
        if (this.mimicStareTicksToFlee < 25) {
            this.mimicStareTicksToFlee = 88;
        }
        if (this.mimicStareTicksToFlee > 400) {
            this.mimicStareTicksToFlee = 400;
        }
    }

    private void clampAmbientRareBedEventFields() {
        if (this.ambientRareBedEventMinTicks < 200) {
            this.ambientRareBedEventMinTicks = 1_500_000;
        }
        if (this.ambientRareBedEventMaxTicks < this.ambientRareBedEventMinTicks + 60_000) {
            // The span depends on the already-clamped min, so a reset min of 1,500,000 gets the
            // 1,500,000 span and a max of 3,000,000.
            int span = this.ambientRareBedEventMinTicks >= 400_000 ? 1_500_000 : 60_000;
            this.ambientRareBedEventMaxTicks = this.ambientRareBedEventMinTicks + span;
        }
        if (this.ambientRareBedEventMaxTicks > 200_000_000) {
            this.ambientRareBedEventMaxTicks = 200_000_000;
        }
    }

    private void clampAmbientRareLoadFlashFields() {
        if (this.ambientRareLoadFlashMinTicks < 200) {
            this.ambientRareLoadFlashMinTicks = 1_800_000;
        }
        if (this.ambientRareLoadFlashMaxTicks < this.ambientRareLoadFlashMinTicks + 60_000) {
            // With the reset min of 1,800,000 this gives 3,600,000, the field's default max.
            int span = this.ambientRareLoadFlashMinTicks >= 400_000 ? 1_800_000 : 60_000;
            this.ambientRareLoadFlashMaxTicks = this.ambientRareLoadFlashMinTicks + span;
        }
        if (this.ambientRareLoadFlashMaxTicks > 200_000_000) {
            this.ambientRareLoadFlashMaxTicks = 200_000_000;
        }
    }

    private void clampRareAmbientChatFields() {
        // Runs before the interval clamps, so the message list is replaced or copied even when the
        // ticks are valid.
        if (this.rareAmbientChatMessages == null || this.rareAmbientChatMessages.isEmpty()) {
            this.rareAmbientChatMessages = new ArrayList<>(List.of("?", "hello", "hi"));
        } else {
            this.rareAmbientChatMessages = new ArrayList<>(this.rareAmbientChatMessages);
        }
        if (this.rareAmbientChatMinTicks < 200) {
            this.rareAmbientChatMinTicks = 1_200_000;
        }
        if (this.rareAmbientChatMaxTicks < this.rareAmbientChatMinTicks + 60_000) {
            int span = this.rareAmbientChatMinTicks >= 400_000 ? 1_200_000 : 60_000;
            this.rareAmbientChatMaxTicks = this.rareAmbientChatMinTicks + span;
        }
        if (this.rareAmbientChatMaxTicks > 200_000_000) {
            this.rareAmbientChatMaxTicks = 200_000_000;
        }
    }

    private void clampAmbientBlockWorkFields() {
        if (this.ambientBlockWorkSessionMinTicks < 200) {
            // Clamp floors here use 3,600 and 8,400 rather than the field defaults, so a reset
            // session interval is much shorter than the default.
            this.ambientBlockWorkSessionMinTicks = 3_600;
        }
        if (this.ambientBlockWorkSessionMaxTicks < this.ambientBlockWorkSessionMinTicks + 200) {
            this.ambientBlockWorkSessionMaxTicks = this.ambientBlockWorkSessionMinTicks + 8_400;
        }
        if (this.ambientBlockWorkSessionMaxTicks > 2_000_000) {
            this.ambientBlockWorkSessionMaxTicks = 2_000_000;
        }
        if (this.ambientBlockWorkMinHits < 1) {
            this.ambientBlockWorkMinHits = 1;
        }
        if (this.ambientBlockWorkMinHits > 16) {
            this.ambientBlockWorkMinHits = 16;
        }
        if (this.ambientBlockWorkMaxHits < this.ambientBlockWorkMinHits) {
            this.ambientBlockWorkMaxHits = this.ambientBlockWorkMinHits;
        }
        if (this.ambientBlockWorkMaxHits > 24) {
            this.ambientBlockWorkMaxHits = 24;
        }
    }

    private void clampFakeJoinTabFields() {
        if (this.fakeJoinTabEventsMinTicks < 600) {
            this.fakeJoinTabEventsMinTicks = 5_184_000;
        }
        if (this.fakeJoinTabEventsMaxTicks < this.fakeJoinTabEventsMinTicks + 60_000) {
            // This min threshold is 1,000,000, unlike the 400,000 used for the chat, bed and
            // load-flash intervals.
            int span = this.fakeJoinTabEventsMinTicks >= 1_000_000 ? 3_456_000 : 60_000;
            this.fakeJoinTabEventsMaxTicks = this.fakeJoinTabEventsMinTicks + span;
        }
        if (this.fakeJoinTabEventsMaxTicks > 200_000_000) {
            this.fakeJoinTabEventsMaxTicks = 200_000_000;
        }
    }

    /**
     * Light-flicker and mob-stare intervals use floors of 60,000 and 120,000, higher than the 200
     * floor of the other interval clamps.
     */
    private void clampAmbientOddMomentFields() {
        if (this.ambientLightFlickerMinTicks < 60_000) {
            this.ambientLightFlickerMinTicks = 900_000;
        }
        if (this.ambientLightFlickerMaxTicks < this.ambientLightFlickerMinTicks + 60_000) {
            this.ambientLightFlickerMaxTicks = this.ambientLightFlickerMinTicks + 2_160_000;
        }
        if (this.ambientLightFlickerMaxTicks > 200_000_000) {
            this.ambientLightFlickerMaxTicks = 200_000_000;
        }
        if (this.ambientMobStareMinTicks < 120_000) {
            this.ambientMobStareMinTicks = 1_800_000;
        }
        if (this.ambientMobStareMaxTicks < this.ambientMobStareMinTicks + 60_000) {
            this.ambientMobStareMaxTicks = this.ambientMobStareMinTicks + 4_320_000;
        }
        if (this.ambientMobStareMaxTicks > 200_000_000) {
            this.ambientMobStareMaxTicks = 200_000_000;
        }
    }

    private void clampSightingHeavyStareChance() {
        // NaN fails both comparisons below, so it needs its own check to avoid passing through.
        if (Float.isNaN(this.sightingHeavyStareChance)) {
            this.sightingHeavyStareChance = 0.35F;
        }
        if (this.sightingHeavyStareChance < 0.0F) {
            this.sightingHeavyStareChance = 0.0F;
        }
        if (this.sightingHeavyStareChance > 1.0F) {
            this.sightingHeavyStareChance = 1.0F;
        }
    }

    /**
     * Writes the current instance as it is, clamped or not. The config directory is created if
     * missing, an existing file is replaced, and failures are logged, not thrown.
     */
    public static void save() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("watch.json");
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(instance, writer);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to write watch.json", e);
        }
    }
}
