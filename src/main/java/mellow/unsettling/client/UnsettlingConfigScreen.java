/*
 * Builds a Cloth Config screen that edits one WatchConfig and saves it when the user presses Save.
 * createFromJson loads the model from a server JSON snapshot or from config/watch.json, keeps a
 * JSON-copied snapshot of it as it was at open, and wires every entry's save consumer to write
 * straight into the model. Crash-mimic entries also compare their saved value with the snapshot to
 * flag a timing change. After all consumers run, persist applies recommended crash timings and the
 * chosen preset, clamps, then writes to disk and reloads in singleplayer, sends a payload when
 * connected elsewhere, or only writes the file otherwise.
 */
package mellow.unsettling.client;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import mellow.unsettling.WatchConfig;
import mellow.unsettling.WatchTimingPresets;
import mellow.unsettling.net.WatchApplyConfigPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Full config UI: one tab per system, float/int/boolean fields, string lists for mimic skin names
 * and ambient chat lines. Saves to disk and reloads in singleplayer, sends to the server when connected,
 * otherwise writes to disk.
 */
public final class UnsettlingConfigScreen {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Slider bounds. */
    private static final double CRASH_HOURS_SLIDER_MIN = 1.0 / 180.0;
    /**
     * Hour bounds for the crash interval fields, converted with 72000 ticks per hour: the minimum
     * 1/180 h is 400 ticks (20 seconds) and the maximum 125000/180 h, about 694.4 h, is exactly
     * 50,000,000 ticks.
     */
    private static final double CRASH_HOURS_SLIDER_MAX = 125000.0 / 180.0;
    /**
     * Stare bounds in minutes at 1200 ticks per minute: 0.1 min is 120 ticks, and the maximum
     * 500000/1200, about 416.7 min, is exactly 500,000 ticks.
     */
    private static final double CRASH_STARE_MINUTES_MIN = 0.1;
    private static final double CRASH_STARE_MINUTES_MAX = 500000.0 / (60.0 * 20.0);

    /**
     * Reset value of the mimic name list, and its fallback when the saved list is empty once blank
     * rows are dropped.
     */
    private static final List<String> DEFAULT_MIMIC_NAMES = List.of(
            "Evets", "Xela", "Ira", "Efe", "Iak", "Anekam", "Roon", "Ynnus", "Iruz");
    /**
     * Reset value of the ambient chat list, and its fallback when no non-blank line is left on
     * save.
     */
    private static final List<String> DEFAULT_CHAT_LINES = List.of(
            "?", "hello", "hi", "hey", "what?", "huh", "yo", "hm");

    private UnsettlingConfigScreen() {
    }

    /**
     * Opens the editor with no server snapshot, so the model always comes from config/watch.json
     * or from a fresh clamped WatchConfig.
     */
    public static Screen create(@Nullable Screen parent) {
        return createFromJson(parent, null);
    }

    /**
     * @param serverJson When non-blank, load this JSON. Otherwise (or if it cannot be parsed) load {@code config/watch.json}.
     */
    public static Screen createFromJson(@Nullable Screen parent, @Nullable String serverJson) {
        // Every path through loadForContext returns a clamped config, so the fields below open
        // with in-range values.
        WatchConfig model = loadForContext(serverJson);
        // A Gson round trip gives a separate object, so save consumers that write into the model
        // never change this snapshot; persist and the crash-mimic helpers read it to learn what
        // the values were when the screen opened.
        WatchConfig atOpen = WatchConfig.gson().fromJson(WatchConfig.gson().toJson(model), WatchConfig.class);
        // A one-element array lets the enum save consumer hand the chosen pack to the saving
        // runnable, since lambdas can only capture effectively final locals; it starts at CUSTOM,
        // which leaves timing fields untouched.
        final WatchTimingPresets.Pack[] timingPresetPick = new WatchTimingPresets.Pack[]{WatchTimingPresets.Pack.CUSTOM};

        // Cloth Config calls the saving runnable after every entry's save consumer on Save, so
        // persist sees the model, the tweak flag and the preset pick already updated.
        ConfigBuilder builder = ConfigBuilder.create()
                .setTitle(Component.literal("Watch / Unsettling"))
                .setTransparentBackground(true)
                .setSavingRunnable(() -> persist(model, atOpen, timingPresetPick));

        if (parent != null) {
            builder.setParentScreen(parent);
        }

        // One entry builder serves every category; entries appear in each tab in the order they
        // are added below.
        ConfigEntryBuilder eb = builder.entryBuilder();

        ConfigCategory master = builder.getOrCreateCategory(
                Component.literal("● Master").withStyle(ChatFormatting.GREEN));
        // Only writes the flag; clearing existing mod entities, as the tooltip describes, is left
        // to whatever reads the saved config.
        master.addEntry(eb.startBooleanToggle(
                        Component.literal("Mod enabled"),
                        model.modEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal(
                        "If off: nothing runs. No spawns, no ambient, no mimic movement. "
                                + "Turning off also clears existing mod entities after save."))
                .setSaveConsumer(v -> model.modEnabled = v)
                .build());

        // --- Timing presets (applied on Save; pick Custom to leave fields alone) ---
        ConfigCategory presets = builder.getOrCreateCategory(
                Component.literal("● Timing presets").withStyle(ChatFormatting.AQUA));
        presets.addEntry(eb.startTextDescription(
                        Component.literal(
                                "Pick a pack, then Save. It only changes timing fields (delays / rolls), not toggles or distances.")
                                .withStyle(ChatFormatting.GRAY))
                .build());
        // The selector always opens on CUSTOM, because timingPresetPick is new for each screen and
        // persist resets it after applying a pack.
        presets.addEntry(eb.startEnumSelector(
                        Component.literal("Preset"),
                        WatchTimingPresets.Pack.class,
                        timingPresetPick[0])
                .setDefaultValue(WatchTimingPresets.Pack.CUSTOM)
                .setEnumNameProvider(e -> ((WatchTimingPresets.Pack) e).label())
                .setTooltip(Component.literal(
                        "Custom — no change from this menu.\n"
                                + "Month (SMP) — very sparse, long survival servers.\n"
                                + "Week · quiet — calmer over several weeks.\n"
                                + "Balanced — close to mod defaults.\n"
                                + "Weekend — more events per session.\n"
                                + "Debug · min / · sec — testing only (very fast)."))
                .setSaveConsumer(v -> timingPresetPick[0] = v)
                .build());

        // --- Crash mimic (all tunables) ---
        ConfigCategory crash = builder.getOrCreateCategory(
                Component.literal("● Crash mimic").withStyle(ChatFormatting.RED));
        crash.addEntry(eb.startTextDescription(Component.literal(
                        "Very rare “something is wrong” sequence: far figure → slow creep → appears in front → touch → loud sting → crash or disconnect.")
                .withStyle(ChatFormatting.GRAY)).build());
        // A plain save consumer, so toggling this does not count as a timing change; persist
        // compares it with the snapshot to decide whether to load recommended timings.
        crash.addEntry(eb.startBooleanToggle(Component.literal("Crash mimic enabled"), model.crashMimicEnabled)
                .setDefaultValue(false)
                .setTooltip(Component.literal(
                        "Turn the crash mimic on/off. If you turn it ON after it was off, timings below reset to defaults — unless you already changed any timing this session."))
                .setSaveConsumer(v -> model.crashMimicEnabled = v)
                .build());
        crash.addEntry(eb.startBooleanToggle(Component.literal("Hard crash (else disconnect)"), model.crashMimicCrashClient)
                .setDefaultValue(false)
                .setTooltip(Component.literal(
                        "ON = your game client stops completely. OFF = you get kicked off the server (safer for multiplayer)."))
                .setSaveConsumer(v -> model.crashMimicCrashClient = v)
                .build());
        // Volume goes through the crash helper too, so changing it also sets
        // crashMimicTimingTweaked and blocks the recommended-timing reset.
        addCrashMimicFloat(eb, crash, model, atOpen, Component.literal("Stinger volume").withStyle(ChatFormatting.GOLD),
                c -> c.crashMimicStingerVolume, (c, v) -> c.crashMimicStingerVolume = v, 0.25f, 12.0f);
        addCrashMimicFloat(eb, crash, model, atOpen,
                Component.literal("Seconds until crash/disconnect after stinger starts").withStyle(ChatFormatting.GOLD),
                c -> c.crashMimicEffectDelaySeconds, (c, v) -> c.crashMimicEffectDelaySeconds = v, 0.08f, 12.0f);
        // The field shows hours and stores ticks: 1.5 h is saved as round(1.5 × 72000) = 108000
        // ticks, and 108000 ticks opens as 1.5 h.
        addCrashMimicDoubleAsHours(eb, crash, model, atOpen,
                Component.literal("Minimum hours between attempts").withStyle(ChatFormatting.AQUA),
                c -> c.crashMimicMinTicksBetween / 72000.0,
                (c, h) -> c.crashMimicMinTicksBetween = (int) Math.round(h * 72000.0),
                CRASH_HOURS_SLIDER_MIN, CRASH_HOURS_SLIDER_MAX);
        addCrashMimicDoubleAsHours(eb, crash, model, atOpen,
                Component.literal("Maximum hours between attempts").withStyle(ChatFormatting.AQUA),
                c -> c.crashMimicMaxTicksBetween / 72000.0,
                (c, h) -> c.crashMimicMaxTicksBetween = (int) Math.round(h * 72000.0),
                CRASH_HOURS_SLIDER_MIN, CRASH_HOURS_SLIDER_MAX);
        // Integer distances are stored unchanged; they still set the tweak flag when they differ
        // from the snapshot.
        addCrashMimicInt(eb, crash, model, atOpen, "Far spawn — minimum distance (blocks)", c -> c.crashMimicFarMinBlocks,
                (c, v) -> c.crashMimicFarMinBlocks = v, 16, 400);
        addCrashMimicInt(eb, crash, model, atOpen, "Far spawn — maximum distance (blocks)", c -> c.crashMimicFarMaxBlocks,
                (c, v) -> c.crashMimicFarMaxBlocks = v, 24, 500);
        addCrashMimicInt(eb, crash, model, atOpen, "Start sprint/creep when closer than (blocks)", c -> c.crashMimicApproachBlocks,
                (c, v) -> c.crashMimicApproachBlocks = v, 6, 48);
        addCrashMimicInt(eb, crash, model, atOpen, "Creep — snap in front when this close (blocks)", c -> c.crashMimicNearTriggerBlocks,
                (c, v) -> c.crashMimicNearTriggerBlocks = v, 2, 32);
        // Minutes to ticks at 1200 per minute: 2.5 min saves as 3000 ticks, and 3000 ticks opens
        // as 2.5 min.
        addCrashMimicDoubleAsMinutes(eb, crash, model, atOpen,
                Component.literal("Minimum minutes you must stare at it").withStyle(ChatFormatting.AQUA),
                c -> c.crashMimicStareTicksMin / (60.0 * 20.0),
                (c, m) -> c.crashMimicStareTicksMin = (int) Math.round(m * 1200.0),
                CRASH_STARE_MINUTES_MIN, CRASH_STARE_MINUTES_MAX);
        addCrashMimicDoubleAsMinutes(eb, crash, model, atOpen,
                Component.literal("Maximum minutes you must stare at it").withStyle(ChatFormatting.AQUA),
                c -> c.crashMimicStareTicksMax / (60.0 * 20.0),
                (c, m) -> c.crashMimicStareTicksMax = (int) Math.round(m * 1200.0),
                CRASH_STARE_MINUTES_MIN, CRASH_STARE_MINUTES_MAX);
        addCrashMimicInt(eb, crash, model, atOpen, "Creep — how many small steps before it jumps in front",
                c -> c.crashMimicCreepSteps, (c, v) -> c.crashMimicCreepSteps = v, 1, 12);
        // Seconds to ticks at 20 per second, rounded and floored at one tick: 0.4 s saves as 8
        // ticks, and any value that rounds to 0 ticks is stored as 1.
        addCrashMimicDoubleAsSecondsFromTicks(eb, crash, model, atOpen,
                Component.literal("Creep — pause between steps (seconds)").withStyle(ChatFormatting.AQUA),
                c -> c.crashMimicCreepPauseTicks / 20.0,
                (c, sec) -> c.crashMimicCreepPauseTicks = Math.max(1, (int) Math.round(sec * 20.0)), 0.05, 30.0);
        // Step size is kept in hundredths of a block so it stays an int field; 150 means 1.5
        // blocks.
        addCrashMimicInt(eb, crash, model, atOpen, "Creep — step size (hundredths of a block, 100 = 1 block)",
                c -> c.crashMimicCreepStepCenti, (c, v) -> c.crashMimicCreepStepCenti = v, 5, 200);
        // Contact time uses the same seconds-to-ticks rule with a one-tick floor: 0.05 s is 1 tick
        // and 2.0 s is 40 ticks.
        addCrashMimicDoubleAsSecondsFromTicks(eb, crash, model, atOpen,
                Component.literal("Touch — how long you must touch it (seconds)").withStyle(ChatFormatting.LIGHT_PURPLE),
                c -> c.crashMimicContactTicks / 20.0,
                (c, sec) -> c.crashMimicContactTicks = Math.max(1, (int) Math.round(sec * 20.0)), 0.05, 2.0);
        addCrashMimicDoubleAsSecondsFromTicks(eb, crash, model, atOpen,
                Component.literal("In front — give up if untouched (seconds)").withStyle(ChatFormatting.GRAY),
                c -> c.crashMimicCloseTimeoutTicks / 20.0,
                (c, sec) -> c.crashMimicCloseTimeoutTicks = Math.max(1, (int) Math.round(sec * 20.0)), 3.0, 300.0);

        // --- Mimic names ---
        ConfigCategory general = builder.getOrCreateCategory(Component.literal("General"));
        // The list editor works on this copy, so edits are not written into the model until its
        // save consumer runs.
        List<String> mimicNameRows = new ArrayList<>(model.mimicNames);
        general.addEntry(eb.startStrList(Component.literal("Mimic skin names"), mimicNameRows)
                .setDefaultValue(DEFAULT_MIMIC_NAMES)
                .setTooltip(Component.literal("One name per row. Used for mimic skins. Use + / − to edit."))
                .setSaveConsumer((List<String> list) -> {
                    // Copies the edited rows, drops blank ones and falls back to the defaults when
                    // nothing is left: a list of "" and "  " saves as the nine default names.
                    model.mimicNames = new ArrayList<>(list);
                    model.mimicNames.removeIf(String::isBlank);
                    if (model.mimicNames.isEmpty()) {
                        model.mimicNames = new ArrayList<>(DEFAULT_MIMIC_NAMES);
                    }
                })
                .build());

        // These toggles write straight into the model; the tooltips describe effects handled by
        // the code that reads the saved config.
        ConfigCategory features = builder.getOrCreateCategory(Component.literal("What runs"));
        features.addEntry(eb.startBooleanToggle(Component.literal("Distant mimic (auto ring spawns)"), model.distantMimicEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Off = no random distant mimics; debug mimic still checks this too."))
                .setSaveConsumer(v -> model.distantMimicEnabled = v)
                .build());
        features.addEntry(eb.startBooleanToggle(Component.literal("Sighting mimic (debug / spawns)"), model.sightingMimicSpawnsEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Off = /unsettling debug sighting does nothing."))
                .setSaveConsumer(v -> model.sightingMimicSpawnsEnabled = v)
                .build());
        features.addEntry(eb.startBooleanToggle(Component.literal("Mannequin mimic movement"), model.mannequinBehaviourEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Off = mimics stay still (flee can still run)."))
                .setSaveConsumer(v -> model.mannequinBehaviourEnabled = v)
                .build());
        features.addEntry(eb.startBooleanToggle(Component.literal("Stare-to-flee"), model.mimicStareEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Off = staring at a mimic no longer builds up flee."))
                .setSaveConsumer(v -> model.mimicStareEnabled = v)
                .build());

        ConfigCategory distant = builder.getOrCreateCategory(Component.literal("Distant mimic timing"));
        // The maximum of 240,000 ticks is 12000 seconds at 20 ticks per second, about 3.3 hours
        // between distant rolls.
        addInt(eb, distant, "Ticks between distant rolls (20 ≈ 1 second)", model.distantRollEveryTicks, 1, 240_000, v -> model.distantRollEveryTicks = v);
        // Numerator and denominator are separate int fields; the denominator's minimum of 1 keeps
        // it above zero, and a numerator of 0 is allowed.
        addInt(eb, distant, "Spawn chance numerator (A in A/B)", model.distantChanceNumerator, 0, 1000, v -> model.distantChanceNumerator = v);
        addInt(eb, distant, "Spawn chance denominator (B in A/B)", model.distantChanceDenominator, 1, 1_000_000, v -> model.distantChanceDenominator = v);
        addInt(eb, distant, "Min distance (blocks)", model.distantMinDistance, 8, 400, v -> model.distantMinDistance = v);
        addInt(eb, distant, "Max distance (blocks)", model.distantMaxDistance, 16, 500, v -> model.distantMaxDistance = v);
        addInt(eb, distant, "Flee ring distance (blocks)", model.distantFleeDistance, 4, 80, v -> model.distantFleeDistance = v);

        ConfigCategory sighting = builder.getOrCreateCategory(Component.literal("Sighting & awareness distances"));
        addInt(eb, sighting, "Sighting min distance (blocks)", model.sightingMinDistance, 8, 300, v -> model.sightingMinDistance = v);
        addInt(eb, sighting, "Sighting max distance (blocks)", model.sightingMaxDistance, 12, 400, v -> model.sightingMaxDistance = v);
        addInt(eb, sighting, "Sighting flee distance (blocks)", model.sightingFleeDistance, 2, 80, v -> model.sightingFleeDistance = v);
        addInt(eb, sighting, "Mimic awareness far (blocks)", model.mimicAwarenessFarBlocks, 24, 256, v -> model.mimicAwarenessFarBlocks = v);
        addInt(eb, sighting, "Mimic awareness mid (blocks)", model.mimicAwarenessMidBlocks, 12, 200, v -> model.mimicAwarenessMidBlocks = v);
        addInt(eb, sighting, "Stare ticks until flee", model.mimicStareTicksToFlee, 25, 400, v -> model.mimicStareTicksToFlee = v);
        // Entered directly as a float clamped by the field to 0–1; it does not go through the
        // tweak-tracking helpers because it is not a crash-mimic value.
        sighting.addEntry(eb.startFloatField(
                        Component.literal("Sighting — chance to lock stare until flee (0–1)"),
                        model.sightingHeavyStareChance)
                .setMin(0f)
                .setMax(1f)
                .setDefaultValue(0.35f)
                .setTooltip(Component.literal(
                        "How often a sighting mimic only stands and faces you (no wander personas) until it flees. 0 = always normal personas."))
                .setSaveConsumer(v -> model.sightingHeavyStareChance = v)
                .build());

        ConfigCategory ambient = builder.getOrCreateCategory(Component.literal("Ambient chat & block sounds"));
        ambient.addEntry(eb.startBooleanToggle(Component.literal("Rare ambient chat"), model.rareAmbientChatEnabled)
                .setDefaultValue(true)
                .setSaveConsumer(v -> model.rareAmbientChatEnabled = v)
                .build());
        // Min and max delays are separate fields with separate bounds, so the editor alone does
        // not ensure min ≤ max; persist runs clampAll on the model before saving it.
        addInt(eb, ambient, "Rare chat min delay (ticks)", model.rareAmbientChatMinTicks, 200, 200_000_000, v -> model.rareAmbientChatMinTicks = v);
        addInt(eb, ambient, "Rare chat max delay (ticks)", model.rareAmbientChatMaxTicks, 400, 200_000_000, v -> model.rareAmbientChatMaxTicks = v);
        // Same copy-then-save handling as the mimic names: the editor works on a copy, and blank
        // lines are dropped when saving.
        List<String> chatLineRows = new ArrayList<>(model.rareAmbientChatMessages);
        ambient.addEntry(eb.startStrList(Component.literal("Rare ambient chat lines"), chatLineRows)
                .setDefaultValue(DEFAULT_CHAT_LINES)
                .setTooltip(Component.literal("One possible line per row. Shown very rarely in chat. Use + / − to edit."))
                .setSaveConsumer((List<String> list) -> {
                    // Copies the rows, strips blank lines and restores the eight default lines if
                    // none remain, so the saved list is never empty.
                    model.rareAmbientChatMessages = new ArrayList<>(list);
                    model.rareAmbientChatMessages.removeIf(String::isBlank);
                    if (model.rareAmbientChatMessages.isEmpty()) {
                        model.rareAmbientChatMessages = new ArrayList<>(DEFAULT_CHAT_LINES);
                    }
                })
                .build());
        ambient.addEntry(eb.startBooleanToggle(Component.literal("Block work sounds near players"), model.ambientBlockWorkEnabled)
                .setDefaultValue(true)
                .setSaveConsumer(v -> model.ambientBlockWorkEnabled = v)
                .build());
        // Block sound gaps are capped at 2,000,000 ticks, while the other ambient delays here go
        // up to 200,000,000.
        addInt(eb, ambient, "Block sounds min gap (ticks)", model.ambientBlockWorkSessionMinTicks, 200, 2_000_000, v -> model.ambientBlockWorkSessionMinTicks = v);
        addInt(eb, ambient, "Block sounds max gap (ticks)", model.ambientBlockWorkSessionMaxTicks, 400, 2_000_000, v -> model.ambientBlockWorkSessionMaxTicks = v);
        addInt(eb, ambient, "Block sounds min hits per burst", model.ambientBlockWorkMinHits, 1, 16, v -> model.ambientBlockWorkMinHits = v);
        addInt(eb, ambient, "Block sounds max hits per burst", model.ambientBlockWorkMaxHits, 1, 24, v -> model.ambientBlockWorkMaxHits = v);
        ambient.addEntry(eb.startBooleanToggle(Component.literal("Rare fake join/tablist events"), model.fakeJoinTabEventsEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Very rare fake \"joined the game\" lines + tablist ghost + later leave."))
                .setSaveConsumer(v -> model.fakeJoinTabEventsEnabled = v)
                .build());
        addInt(eb, ambient, "Fake join events — min delay (ticks)", model.fakeJoinTabEventsMinTicks, 600, 200_000_000, v -> model.fakeJoinTabEventsMinTicks = v);
        addInt(eb, ambient, "Fake join events — max delay (ticks)", model.fakeJoinTabEventsMaxTicks, 600, 200_000_000, v -> model.fakeJoinTabEventsMaxTicks = v);
        ambient.addEntry(eb.startBooleanToggle(Component.literal("Ambient light flicker (auto)"), model.ambientLightFlickerEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Rare brief nearby lights-out flicker. More often in rain/night."))
                .setSaveConsumer(v -> model.ambientLightFlickerEnabled = v)
                .build());
        // A minimum of 1 tick lets the flicker and mob-stare gaps be set very short, unlike the
        // chat and join delays with higher floors.
        addInt(eb, ambient, "Light flicker — min gap (ticks)", model.ambientLightFlickerMinTicks, 1, 200_000_000, v -> model.ambientLightFlickerMinTicks = v);
        addInt(eb, ambient, "Light flicker — max gap (ticks)", model.ambientLightFlickerMaxTicks, 1, 200_000_000, v -> model.ambientLightFlickerMaxTicks = v);
        ambient.addEntry(eb.startBooleanToggle(Component.literal("Ambient mob stare (auto)"), model.ambientMobStareEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Rare automatic mob_stare on you (same as debug). More often in rain/night."))
                .setSaveConsumer(v -> model.ambientMobStareEnabled = v)
                .build());
        addInt(eb, ambient, "Mob stare — min gap (ticks)", model.ambientMobStareMinTicks, 1, 200_000_000, v -> model.ambientMobStareMinTicks = v);
        addInt(eb, ambient, "Mob stare — max gap (ticks)", model.ambientMobStareMaxTicks, 1, 200_000_000, v -> model.ambientMobStareMaxTicks = v);

        // Returns the finished screen; nothing is saved until the user presses Save, which runs
        // the entry consumers and then persist.
        return builder.build();
    }

    /**
     * The reset value is the value at open, not a built-in default, so reset inside the editor
     * undoes only this session's edit; the consumer writes into the model through the given
     * setter.
     */
    private static void addInt(ConfigEntryBuilder eb, ConfigCategory cat, String label, int value, int min, int max,
                               Consumer<Integer> save) {
        cat.addEntry(eb.startIntField(Component.literal(label), value)
                .setMin(min)
                .setMax(max)
                .setDefaultValue(value)
                .setSaveConsumer(save)
                .build());
    }

    /**
     * Reads the field from both the snapshot and the model, which hold equal values at open, and
     * shows the model's value.
     */
    private static void addCrashMimicFloat(ConfigEntryBuilder eb, ConfigCategory cat, WatchConfig model, WatchConfig atOpen,
                                           Component title,
                                           ToDoubleFunction<WatchConfig> get, BiConsumer<WatchConfig, Float> set,
                                           float min, float max) {
        float openVal = (float) get.applyAsDouble(atOpen);
        float value = (float) get.applyAsDouble(model);
        cat.addEntry(eb.startFloatField(title, value)
                .setMin(min)
                .setMax(max)
                .setDefaultValue(value)
                .setSaveConsumer(v -> {
                    // Save consumers run for every entry on Save, even unedited ones, so a change
                    // counts only if it moves more than 1e-4 away from the opening value; float
                    // rounding of an untouched value then does not set the flag.
                    if (Math.abs(v - openVal) > 1e-4f) {
                        model.crashMimicTimingTweaked = true;
                    }
                    // The new value is always stored, and this code only ever sets
                    // crashMimicTimingTweaked to true, never back to false.
                    set.accept(model, v);
                })
                .build());
    }

    /**
     * These wrappers add no conversion of their own; each caller's getter and setter lambdas
     * convert between display units and stored ticks, and all three pass straight to
     * addCrashMimicDouble.
     */
    private static void addCrashMimicDoubleAsHours(ConfigEntryBuilder eb, ConfigCategory cat, WatchConfig model, WatchConfig atOpen,
                                                   Component title,
                                                   ToDoubleFunction<WatchConfig> get, ObjDoubleConsumer<WatchConfig> setHours,
                                                   double minH, double maxH) {
        addCrashMimicDouble(eb, cat, model, atOpen, title, get, setHours, minH, maxH);
    }

    private static void addCrashMimicDoubleAsMinutes(ConfigEntryBuilder eb, ConfigCategory cat, WatchConfig model, WatchConfig atOpen,
                                                     Component title,
                                                     ToDoubleFunction<WatchConfig> get, ObjDoubleConsumer<WatchConfig> setMin,
                                                     double minM, double maxM) {
        addCrashMimicDouble(eb, cat, model, atOpen, title, get, setMin, minM, maxM);
    }

    private static void addCrashMimicDoubleAsSecondsFromTicks(ConfigEntryBuilder eb, ConfigCategory cat, WatchConfig model,
                                                              WatchConfig atOpen,
                                                              Component title,
                                                              ToDoubleFunction<WatchConfig> getSec,
                                                              ObjDoubleConsumer<WatchConfig> setSec,
                                                              double minSec, double maxSec) {
        addCrashMimicDouble(eb, cat, model, atOpen, title, getSec, setSec, minSec, maxSec);
    }

    /**
     * The double version of the tweak-tracking field, used for hours, minutes and seconds shown
     * over int tick fields.
     */
    private static void addCrashMimicDouble(ConfigEntryBuilder eb, ConfigCategory cat, WatchConfig model, WatchConfig atOpen,
                                            Component title,
                                            ToDoubleFunction<WatchConfig> get, ObjDoubleConsumer<WatchConfig> set,
                                            double min, double max) {
        // openVal is already in display units because the getter converts, so the check below
        // compares like with like, for example 1.5 h against 1.5 h.
        double openVal = get.applyAsDouble(atOpen);
        double value = get.applyAsDouble(model);
        cat.addEntry(eb.startDoubleField(title, value)
                .setMin(min)
                .setMax(max)
                .setDefaultValue(value)
                .setSaveConsumer(v -> {
                    // The 1e-6 tolerance absorbs tiny differences in a converted value that was
                    // not edited, so only a real edit sets the tweak flag.
                    if (Math.abs(v - openVal) > 1e-6) {
                        model.crashMimicTimingTweaked = true;
                    }
                    set.accept(model, v);
                })
                .build());
    }

    /**
     * Integer variant: an exact comparison with the opening value is enough because int values do
     * not drift.
     */
    private static void addCrashMimicInt(ConfigEntryBuilder eb, ConfigCategory cat, WatchConfig model, WatchConfig atOpen, String label,
                                         ToIntFunction<WatchConfig> get, BiConsumer<WatchConfig, Integer> set, int min, int max) {
        int openVal = get.applyAsInt(atOpen);
        int value = get.applyAsInt(model);
        cat.addEntry(eb.startIntField(Component.literal(label), value)
                .setMin(min)
                .setMax(max)
                .setDefaultValue(value)
                .setSaveConsumer(v -> {
                    // Any difference from the snapshot, even a later edit back toward the default,
                    // marks crash timings as tweaked.
                    if (v != openVal) {
                        model.crashMimicTimingTweaked = true;
                    }
                    set.accept(model, v);
                })
                .build());
    }

    /**
     * Prefers a non-blank server snapshot; a blank or null string, a parse error or a null parse
     * result all fall back to the disk file.
     */
    private static WatchConfig loadForContext(@Nullable String serverJson) {
        if (serverJson != null && !serverJson.isBlank()) {
            try {
                WatchConfig c = WatchConfig.gson().fromJson(serverJson, WatchConfig.class);
                // Gson can return null instead of throwing, for example when the JSON is the
                // literal null, so this check makes that case fall through to the disk load too.
                if (c != null) {
                    c.clampAll();
                    return c;
                }
            } catch (Exception e) {
                // The failure is only logged; the editor still opens using the local file.
                LOGGER.warn("Could not parse server config snapshot for editor", e);
            }
        }
        return loadFromDisk();
    }

    /**
     * Reads config/watch.json; a missing file, a read or parse error, or a null parse result all
     * end in a new WatchConfig with clampAll applied.
     */
    private static WatchConfig loadFromDisk() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("watch.json");
        try {
            // A directory or absent file skips parsing and goes straight to the defaults, without
            // a warning.
            if (Files.isRegularFile(path)) {
                WatchConfig c = WatchConfig.gson().fromJson(Files.readString(path), WatchConfig.class);
                if (c != null) {
                    c.clampAll();
                    return c;
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Could not read watch.json for editor", e);
        }
        // Defaults are clamped like loaded configs, so every caller gets a config that has been
        // through the same clampAll step.
        WatchConfig c = new WatchConfig();
        c.clampAll();
        return c;
    }

    /**
     * Runs once per Save, after all entry save consumers, and works on the same model object those
     * consumers filled.
     */
    private static void persist(WatchConfig model, WatchConfig atOpen, WatchTimingPresets.Pack[] timingPresetPick) {
        // Recommended crash timings apply only when the crash mimic was off at open, is on now,
        // and no crash-mimic field differed from its opening value; a user who turns it on and
        // also edits a timing keeps those edits.
        if (!atOpen.crashMimicEnabled && model.crashMimicEnabled && !model.crashMimicTimingTweaked) {
            WatchConfig.applyRecommendedCrashMimicTimings(model);
        }
        // The preset goes after the recommended timings, so a chosen pack writes its timing fields
        // over them; CUSTOM leaves the model as it is.
        WatchTimingPresets.apply(model, timingPresetPick[0]);
        // Resets the pick so a second Save from the same screen does not apply the pack again
        // unless it is chosen again.
        timingPresetPick[0] = WatchTimingPresets.Pack.CUSTOM;

        // Clamping follows both rewrite steps, so the values written or sent are the clamped ones.
        model.clampAll();
        Minecraft mc = Minecraft.getInstance();
        // An integrated server means singleplayer: the file is written first and the running
        // server reloads from it.
        if (mc.getSingleplayerServer() != null) {
            Path path = FabricLoader.getInstance().getConfigDir().resolve("watch.json");
            try {
                Files.createDirectories(path.getParent());
                Files.writeString(path, WatchConfig.gson().toJson(model));
            } catch (Exception e) {
                LOGGER.warn("Failed to write watch.json", e);
                // Returns early so the server does not reload an old file when the new one could
                // not be written.
                return;
            }
            // execute queues WatchConfig.load on the server thread, so the reload happens there
            // and not on the render thread.
            mc.getSingleplayerServer().execute(WatchConfig::load);
        } else if (mc.getConnection() != null) {
            // On a remote server only the JSON payload is sent and the local file stays unchanged;
            // applying it is left to the server's payload handler.
            ClientPlayNetworking.send(new WatchApplyConfigPayload(WatchConfig.gson().toJson(model)));
        } else {
            // With no server and no connection, such as from the title screen, the file is written
            // and nothing is reloaded or sent.
            Path path = FabricLoader.getInstance().getConfigDir().resolve("watch.json");
            try {
                Files.createDirectories(path.getParent());
                Files.writeString(path, WatchConfig.gson().toJson(model));
            } catch (Exception e) {
                LOGGER.warn("Failed to write watch.json", e);
            }
        }
    }
}
