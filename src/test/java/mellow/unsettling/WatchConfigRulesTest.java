/*
 * Exercises WatchConfig loading, migration, clamping and live replacement. loadFile points
 * FabricLoader at the temp folder, writes the text as config/watch.json and reads it back through
 * load() and get(). migrate skips the disk and runs Gson parsing then clampAll, which the expected
 * values show also performs the version steps. The expected numbers follow clamp rules the
 * assertions spell out: floors, fallbacks to preset values, a span added to a minimum, and caps
 * applied last. applyFromJson is checked to either replace the live instance and save it, or leave
 * both untouched.
 */
package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Migration of old files, the clamps and their fallbacks, and what applyFromJson refuses. */
class WatchConfigRulesTest {
	/**
	 * The default names that any replaced or empty name list is expected to become.
	 */
	private static final List<String> NAMES = List.of("Evets", "Xela", "Ira", "Efe", "Iak", "Anekam", "Roon", "Ynnus", "Iruz");

	@TempDir
	Path dir;

	private Path file() {
		return dir.resolve("config/watch.json");
	}

	private WatchConfig loadFile(String json) throws Exception {
		// Points the loader at this test's folder so the config path resolves under it, before the
		// file is written.
		FabricLoader.getInstance().reset(dir);
		Files.createDirectories(file().getParent());
		Files.writeString(file(), json);
		WatchConfig.load();
		return WatchConfig.get();
	}

	private static WatchConfig migrate(String json) {
		WatchConfig c = WatchConfig.gson().fromJson(json, WatchConfig.class);
		c.clampAll();
		return c;
	}

	@Test
	void corruptOrEmptyFileGivesClampedDefaultsAndIsLeftAsItWas() throws Exception {
		// Truncated text, an empty file, JSON null and an array: none of them is an object.
		for (String bad : List.of("{ \"distantRollEveryTicks\": 5, oops", "", "null", "[1, 2]")) {
			WatchConfig c = loadFile(bad);
			assertEquals(13, c.configVersion, bad);
			assertEquals(24000, c.distantRollEveryTicks, bad);
			assertEquals(NAMES, c.mimicNames, bad);
			// The crash mimic is off in the defaults.
			assertFalse(c.crashMimicEnabled, bad);
			assertEquals(bad, Files.readString(file()), "a file that cannot be read is not overwritten on load");
		}
	}

	@Test
	void unversionedFileIsMigratedFromTheStart() throws Exception {
		// No configVersion, so every step runs from the beginning. The switches and crash values
		// are reset, while the lists and timings are judged by each step.
		WatchConfig c = loadFile("""
				{"modEnabled": false, "mimicStareEnabled": false, "crashMimicEnabled": true, "crashMimicCrashClient": true,
				 "crashMimicMinTicksBetween": 9999, "crashMimicCreepSteps": 9, "crashMimicStingerVolume": 9.0,
				 "crashMimicApproachBlocks": 30, "crashMimicTimingTweaked": true, "mimicNames": ["steve", "ALEX"],
				 "fakeJoinTabEventsMinTicks": 1000, "sightingHeavyStareChance": 0.9, "ambientRareLoadFlashMinTicks": 5000}
				""");
		assertEquals(13, c.configVersion);
		assertTrue(c.modEnabled);
		assertTrue(c.mimicStareEnabled);
		assertFalse(c.crashMimicEnabled, "version 2 switches the crash mimic off");
		assertFalse(c.crashMimicCrashClient);
		assertEquals(3_600_000, c.crashMimicMinTicksBetween);
		assertEquals(5, c.crashMimicCreepSteps);
		assertEquals(3.8F, c.crashMimicStingerVolume, 1e-6);
		assertEquals(16, c.crashMimicApproachBlocks);
		assertEquals(NAMES, c.mimicNames, "Steve/Alex in any case is replaced");
		assertEquals(5_184_000, c.fakeJoinTabEventsMinTicks);
		// 0.9 is reset to 0.35 by a migration step.
		assertEquals(0.35F, c.sightingHeavyStareChance, 1e-6);
		assertEquals(1_800_000, c.ambientRareLoadFlashMinTicks);
		// Recomputed as false: after the resets the timings match the preset again.
		assertFalse(c.crashMimicTimingTweaked, "recomputed for files older than 3: timings now match the preset");
		// The file on disk is left exactly as written, still without configVersion.
		assertFalse(Files.readString(file()).contains("configVersion"), "load keeps the migration in memory only");
	}

	@Test
	void midVersionStepsRunOnlyFromTheirVersion() {
		// Version 6: the stare range is reset only when both ends are on the old large scale.
		WatchConfig both = migrate("{\"configVersion\":6, \"crashMimicStareTicksMin\":20000, \"crashMimicStareTicksMax\":40000}");
		// Both ends on the old scale, min 20,000 and max 40,000, are reset to 1,800 and 3,600.
		assertEquals(1_800, both.crashMimicStareTicksMin);
		assertEquals(3_600, both.crashMimicStareTicksMax);
		WatchConfig minOnly = migrate("{\"configVersion\":6, \"crashMimicStareTicksMin\":20000, \"crashMimicStareTicksMax\":39999}");
		// 39,999 puts the max below the old scale, so neither end is touched.
		assertEquals(20_000, minOnly.crashMimicStareTicksMin);
		assertEquals(39_999, minOnly.crashMimicStareTicksMax);
		WatchConfig maxOnly = migrate("{\"configVersion\":6, \"crashMimicStareTicksMin\":19999, \"crashMimicStareTicksMax\":90000}");
		// A min of 19,999 alone keeps both values, even though the max is far above the old scale.
		assertEquals(19_999, maxOnly.crashMimicStareTicksMin);
		assertEquals(90_000, maxOnly.crashMimicStareTicksMax);

		// The approach distance is overwritten when passing 7, and kept from 7 on.
		assertEquals(16, migrate("{\"configVersion\":6, \"crashMimicApproachBlocks\":30}").crashMimicApproachBlocks);
		// From version 7 on, the approach step has already run and 30 stands.
		assertEquals(30, migrate("{\"configVersion\":7, \"crashMimicApproachBlocks\":30}").crashMimicApproachBlocks);

		// Names: only exactly [Steve, Alex] in that order, and only before 8.
		assertEquals(NAMES, migrate("{\"configVersion\":7, \"mimicNames\":[\"STEVE\",\"alex\"]}").mimicNames);
		// The same two names in reverse order do not match, so the list is kept.
		assertEquals(List.of("Alex", "Steve"), migrate("{\"configVersion\":7, \"mimicNames\":[\"Alex\",\"Steve\"]}").mimicNames);
		// A third name means the list is not exactly the pair, so it is kept.
		assertEquals(List.of("Steve", "Alex", "Bob"), migrate("{\"configVersion\":7, \"mimicNames\":[\"Steve\",\"Alex\",\"Bob\"]}").mimicNames);
		// At version 8 the name step is past, so even the exact pair stays.
		assertEquals(List.of("Steve", "Alex"), migrate("{\"configVersion\":8, \"mimicNames\":[\"Steve\",\"Alex\"]}").mimicNames);

		// Later steps reset their own fields; earlier fields and user switches are kept.
		WatchConfig v9 = migrate("""
				{"configVersion":9, "fakeJoinTabEventsMinTicks":1000000, "fakeJoinTabEventsMaxTicks":2000000,
				 "ambientLightFlickerMinTicks":100000, "ambientRareBedEventMinTicks":500000, "modEnabled":false,
				 "crashMimicEnabled":true, "crashMimicMinTicksBetween":100000}""");
		// 1,000,000 is kept, while the flicker and bed minimums are reset to 900,000 and
		// 1,500,000. The switches and the crash gap stay as written.
		assertEquals(1_000_000, v9.fakeJoinTabEventsMinTicks);
		assertEquals(900_000, v9.ambientLightFlickerMinTicks);
		assertEquals(1_500_000, v9.ambientRareBedEventMinTicks);
		assertFalse(v9.modEnabled);
		assertTrue(v9.crashMimicEnabled);
		assertEquals(100_000, v9.crashMimicMinTicksBetween);

		// The tweak flag is recomputed only below version 3.
		assertFalse(migrate("{\"configVersion\":2, \"crashMimicTimingTweaked\":true}").crashMimicTimingTweaked);
		// At version 3 the stored flag is trusted as written.
		assertTrue(migrate("{\"configVersion\":3, \"crashMimicTimingTweaked\":true}").crashMimicTimingTweaked);
		// At version 2 the flag is recomputed, and a far minimum of 50 differs from the preset, so
		// it comes out true.
		assertTrue(migrate("{\"configVersion\":2, \"crashMimicFarMinBlocks\":50}").crashMimicTimingTweaked);
	}

	@Test
	void crashClampsFallBackToThePresetNotTheFloor() {
		// Each value below its floor takes the preset value, not the floor. A gap of 399 becomes
		// 3,600,000, and since the written max of 1,000 is then below it, the max becomes
		// 7,200,000, the preset span added on top.
		WatchConfig low = migrate("""
				{"configVersion":13, "crashMimicMinTicksBetween":399, "crashMimicMaxTicksBetween":1000,
				 "crashMimicFarMinBlocks":15, "crashMimicFarMaxBlocks":20, "crashMimicStareTicksMin":119,
				 "crashMimicStareTicksMax":1000, "crashMimicCreepSteps":0, "crashMimicCreepStepCenti":4,
				 "crashMimicContactTicks":0, "crashMimicCloseTimeoutTicks":59, "crashMimicEffectDelaySeconds":0.07,
				 "crashMimicStingerVolume":0.2, "crashMimicNearTriggerBlocks":1, "crashMimicApproachBlocks":5}""");
		assertEquals(3_600_000, low.crashMimicMinTicksBetween);
		assertEquals(7_200_000, low.crashMimicMaxTicksBetween);
		assertEquals(48, low.crashMimicFarMinBlocks);
		assertEquals(88, low.crashMimicFarMaxBlocks);
		assertEquals(1_800, low.crashMimicStareTicksMin);
		assertEquals(3_600, low.crashMimicStareTicksMax);
		assertEquals(5, low.crashMimicCreepSteps);
		assertEquals(32, low.crashMimicCreepStepCenti);
		assertEquals(6, low.crashMimicContactTicks);
		assertEquals(500, low.crashMimicCloseTimeoutTicks);
		assertEquals(1.35F, low.crashMimicEffectDelaySeconds, 1e-6);
		assertEquals(3.8F, low.crashMimicStingerVolume, 1e-6);
		assertEquals(7, low.crashMimicNearTriggerBlocks);
		assertEquals(16, low.crashMimicApproachBlocks);

		// At the floor the value stands; a max too close to the min gets the preset span; caps last.
		WatchConfig edge = migrate("""
				{"configVersion":13, "crashMimicMinTicksBetween":400, "crashMimicMaxTicksBetween":60399,
				 "crashMimicStareTicksMin":499000, "crashMimicStareTicksMax":0, "crashMimicCreepSteps":13,
				 "crashMimicContactTicks":41, "crashMimicStingerVolume":12.5, "crashMimicApproachBlocks":49}""");
		// 400 is exactly the floor and stands. The max of 60,399 is too close, so it becomes 400 +
		// 3,600,000 = 3,600,400.
		assertEquals(400, edge.crashMimicMinTicksBetween);
		assertEquals(3_600_400, edge.crashMimicMaxTicksBetween);
		// A max of 0 under a min of 499,000 ends at the 500,000 cap.
		assertEquals(500_000, edge.crashMimicStareTicksMax);
		assertEquals(12, edge.crashMimicCreepSteps);
		assertEquals(40, edge.crashMimicContactTicks);
		assertEquals(12.0F, edge.crashMimicStingerVolume, 1e-6);
		assertEquals(48, edge.crashMimicApproachBlocks);
		// 48,000,000 + 3,600,000 would be 51,600,000, but the cap applies last and gives
		// 50,000,000.
		assertEquals(50_000_000,
				migrate("{\"configVersion\":13, \"crashMimicMinTicksBetween\":48000000, \"crashMimicMaxTicksBetween\":1}").crashMimicMaxTicksBetween);
	}

	@Test
	void distanceStareAndChanceClampsUseTheirFallbacks() {
		// The distance, stare and chance fields each fall back rather than stopping at the bound.
		// 7 becomes 60, flee 58 and mid 11 both land on 52, and far 63 is then under 52 + 12, so
		// it falls back to 92. 24 stare ticks become 88, NaN becomes 0.35, and the empty lists
		// become the defaults.
		WatchConfig c = migrate("""
				{"configVersion":13, "sightingMinDistance":7, "sightingMaxDistance":63, "sightingFleeDistance":58,
				 "mimicAwarenessMidBlocks":11, "mimicAwarenessFarBlocks":63, "mimicStareTicksToFlee":24,
				 "sightingHeavyStareChance":NaN, "mimicNames":[], "rareAmbientChatMessages":[]}""");
		assertEquals(60, c.sightingMinDistance);
		assertEquals(80, c.sightingMaxDistance);
		assertEquals(52, c.sightingFleeDistance);
		assertEquals(52, c.mimicAwarenessMidBlocks);
		assertEquals(92, c.mimicAwarenessFarBlocks);
		assertEquals(88, c.mimicStareTicksToFlee);
		assertEquals(0.35F, c.sightingHeavyStareChance, 1e-6);
		assertEquals(NAMES, c.mimicNames);
		assertEquals(List.of("?", "hello", "hi"), c.rareAmbientChatMessages);

		// Values past the top are capped instead: 401 ticks becomes 400 and a chance of -0.5
		// becomes 0. Far 24 is exactly mid 12 + 12 and stands.
		WatchConfig d = migrate("""
				{"configVersion":13, "sightingMinDistance":8, "sightingFleeDistance":5, "mimicStareTicksToFlee":401,
				 "sightingHeavyStareChance":-0.5, "mimicAwarenessMidBlocks":12, "mimicAwarenessFarBlocks":24}""");
		assertEquals(4, d.sightingFleeDistance);
		assertEquals(400, d.mimicStareTicksToFlee);
		assertEquals(0.0F, d.sightingHeavyStareChance);
		assertEquals(24, d.mimicAwarenessFarBlocks, "far exactly mid + 12 stands");
		assertEquals(1.0F, migrate("{\"configVersion\":13, \"sightingHeavyStareChance\":7}").sightingHeavyStareChance);
	}

	@Test
	void ambientIntervalsFallBackAndWidenByTheirSpans() {
		// Each bad interval is fixed in turn. Block work at 199 falls back to 3,600 with a max of
		// 12,000, and the hit counts 20/3 settle at 16/16. Equal chat ends gain a 60,000 span to
		// 360,000. A bed min of 400,000 gets its default span, making 1,900,000. Other low
		// minimums fall back, a min of 999,999 gives 1,059,999, and a mob stare max of 300,000,000
		// is capped at 200,000,000.
		WatchConfig c = migrate("""
				{"configVersion":13, "ambientBlockWorkSessionMinTicks":199, "ambientBlockWorkSessionMaxTicks":0,
				 "ambientBlockWorkMinHits":20, "ambientBlockWorkMaxHits":3,
				 "rareAmbientChatMinTicks":300000, "rareAmbientChatMaxTicks":300000,
				 "ambientRareBedEventMinTicks":400000, "ambientRareBedEventMaxTicks":0,
				 "ambientRareLoadFlashMinTicks":199, "ambientRareLoadFlashMaxTicks":0,
				 "fakeJoinTabEventsMinTicks":999999, "fakeJoinTabEventsMaxTicks":0,
				 "ambientLightFlickerMinTicks":59999, "ambientLightFlickerMaxTicks":0,
				 "ambientMobStareMinTicks":120000, "ambientMobStareMaxTicks":300000000}""");
		assertEquals(3_600, c.ambientBlockWorkSessionMinTicks, "block work falls back to 3,600, not its default");
		assertEquals(12_000, c.ambientBlockWorkSessionMaxTicks);
		assertEquals(16, c.ambientBlockWorkMinHits);
		assertEquals(16, c.ambientBlockWorkMaxHits);
		assertEquals(360_000, c.rareAmbientChatMaxTicks, "small minimum: 60,000 span");
		assertEquals(1_900_000, c.ambientRareBedEventMaxTicks, "large minimum: the default span");
		assertEquals(1_800_000, c.ambientRareLoadFlashMinTicks);
		assertEquals(3_600_000, c.ambientRareLoadFlashMaxTicks);
		assertEquals(1_059_999, c.fakeJoinTabEventsMaxTicks);
		assertEquals(900_000, c.ambientLightFlickerMinTicks);
		assertEquals(3_060_000, c.ambientLightFlickerMaxTicks);
		assertEquals(120_000, c.ambientMobStareMinTicks);
		assertEquals(200_000_000, c.ambientMobStareMaxTicks);
	}

	@Test
	void applyFromJsonIgnoresNullOversizedAndInvalidInput() throws Exception {
		// The file holds 777 so that any change made by a refused input would show.
		loadFile("{\"configVersion\":13, \"distantRollEveryTicks\":777}");
		WatchConfig before = WatchConfig.get();
		String onDisk = Files.readString(file());
		// Over 512,000 characters inside otherwise well-formed JSON, so size alone is the reason
		// for refusing it.
		String big = "{\"configVersion\":13, \"distantRollEveryTicks\":5, \"mimicNames\":[\"" + "x".repeat(512_000) + "\"]}";
		// The refused inputs are null, oversized, truncated, JSON null and a wrong value type.
		for (String bad : new String[] {null, big, "{\"configVersion\":13, \"distantRollEveryTicks\":", "null",
				"{\"distantRollEveryTicks\":\"many\"}"}) {
			WatchConfig.applyFromJson(bad);
			// Same instance, same value and an unchanged file: a refused input has no effect at
			// all.
			assertSame(before, WatchConfig.get());
			assertEquals(777, WatchConfig.get().distantRollEveryTicks);
			assertEquals(onDisk, Files.readString(file()));
		}

		// Accepted input is clamped before it is applied and saved: 1 stare tick becomes 88, both
		// in memory and on disk.
		WatchConfig.applyFromJson("{\"configVersion\":13, \"distantRollEveryTicks\":5, \"mimicStareTicksToFlee\":1}");
		assertEquals(5, WatchConfig.get().distantRollEveryTicks);
		assertEquals(88, WatchConfig.get().mimicStareTicksToFlee, "applied input is clamped");
		// The old instance still holds 777, so apply swaps in a new object rather than editing the
		// old one.
		assertEquals(777, before.distantRollEveryTicks, "the old instance is replaced, not edited");
		var saved = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
		assertEquals(5, saved.get("distantRollEveryTicks").getAsInt());
		assertEquals(88, saved.get("mimicStareTicksToFlee").getAsInt());
	}
}
