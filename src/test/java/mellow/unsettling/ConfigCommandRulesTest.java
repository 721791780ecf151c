/*
 * Drives /unsettling_config through Game, started per test in a temporary directory with a fixed
 * seed, and asserts the exact chat or error lines each command prints. Output lines are tagged as
 * chat or error for the named player, so a test can tell acceptance from refusal by text alone.
 * saved() reads config/watch.json back, so assertions cover what was written to disk as well as
 * what was echoed. Refusals are also checked by comparing the whole file before and after.
 */
package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /unsettling_config through the host: parser errors, keys, groups, presets, lists, the tweak flag, access, clamp and save. */
class ConfigCommandRulesTest {
	private static final String CFG = "/unsettling_config ";

	@TempDir
	Path dir;

	/**
	 * Parses the persisted file fresh on each call, so a test sees the latest save rather than a
	 * cached object.
	 */
	private JsonObject saved() throws Exception {
		return JsonParser.parseString(Files.readString(dir.resolve("config/watch.json"))).getAsJsonObject();
	}

	/**
	 * Demands exactly one output line, so an extra message alongside the expected one fails the
	 * test.
	 */
	private static void assertOnly(List<String> out, String line) {
		assertEquals(List.of(line), out);
	}

	@Test
	void badValuesFailWithTheParsersMessagesAndChangeNothing() throws Exception {
		Game g = Game.start(dir, "--seed", "11");
		String before = Files.readString(dir.resolve("config/watch.json"));
		assertOnly(g.run(CFG + "set distantRollEveryTicks 12x"), "[error Steve] watch: expected integer value");
		assertOnly(g.run(CFG + "set distantRollEveryTicks 99999999999"), "[error Steve] watch: expected integer value");
		assertOnly(g.run(CFG + "set crashMimicStingerVolume loud"), "[error Steve] watch: expected decimal value");
		// A list made only of separators and spaces has no items, so it is refused rather than
		// saved as an empty list.
		assertOnly(g.run(CFG + "set mimic.names  |  | "), "[error Steve] watch: for list fields, use 'a | b | c'");
		assertOnly(g.run(CFG + "set ambient.chat.min_hours soon"), "[error Steve] watch: expected decimal hours");
		assertOnly(g.run(CFG + "set crash.max_hours 1h"), "[error Steve] watch: expected decimal hours");
		assertOnly(g.run(CFG + "set ambient.block_sounds.min_minutes two"), "[error Steve] watch: expected decimal minutes");
		assertEquals(before, Files.readString(dir.resolve("config/watch.json")), "a refused value is not saved");
		// Keys echo back lowercased, and 24000 and the nine default names show the refused
		// commands left the values as they started.
		assertOnly(g.run(CFG + "get distantRollEveryTicks"), "[chat Steve] watch: distantrolleveryticks = 24000");
		assertOnly(g.run(CFG + "get mimic.names"), "[chat Steve] watch: mimic.names = Evets | Xela | Ira | Efe | Iak | Anekam | Roon | Ynnus | Iruz");
	}

	@Test
	void parsersAcceptTheirOtherSpellingsAndUnits() throws Exception {
		Game g = Game.start(dir, "--seed", "12");
		for (String[] c : new String[][] {{"off", "false"}, {"YES", "true"}, {"0", "false"}, {"On", "true"}}) {
			assertOnly(g.run(CFG + "set mimic.stare.enabled " + c[0]), "[chat Steve] watch: set mimic.stare.enabled = " + c[1]);
		}
		assertOnly(g.run(CFG + "set distantRollEveryTicks 12_000"), "[chat Steve] watch: set distantrolleveryticks = 12000");
		assertOnly(g.run(CFG + "set crashMimicStingerVolume 2,5"), "[chat Steve] watch: set crashmimicstingervolume = 2.5");
		assertOnly(g.run(CFG + "set ambient.chat.min_hours 20,5"), "[chat Steve] watch: set ambient.chat.min_hours = 20.5");
		assertOnly(g.run(CFG + "set ambient.block_sounds.max_minutes 90.5"), "[chat Steve] watch: set ambient.block_sounds.max_minutes = 90.5");
		// List items are trimmed and the key itself matches in any case, so this saves three clean
		// names.
		assertOnly(g.run(CFG + "set MIMIC.NAMES  Ann |Bo|  Cy "), "[chat Steve] watch: set mimic.names = Ann | Bo | Cy");
		JsonObject s = saved();
		// Hours and minutes become ticks at 20 a second: 20.5 hours is 20.5 × 3600 × 20 =
		// 1,476,000, and 90.5 minutes is 90.5 × 60 × 20 = 108,600.
		assertEquals(1_476_000, s.get("rareAmbientChatMinTicks").getAsInt());
		assertEquals(108_600, s.get("ambientBlockWorkSessionMaxTicks").getAsInt());
		assertEquals("[\"Ann\",\"Bo\",\"Cy\"]", s.get("mimicNames").toString());
		assertTrue(s.get("mimicStareEnabled").getAsBoolean());
	}

	@Test
	void getRefusesUnknownKeysAndPresetsAndGroupsIgnoreCase() {
		Game g = Game.start(dir, "--seed", "13");
		assertOnly(g.run(CFG + "get crashMimicTimingTweaked"), "[error Steve] watch: unknown key 'crashMimicTimingTweaked'. use /unsettling_config list");
		assertOnly(g.run(CFG + "preset custom"), "[chat Steve] watch: applied preset custom");
		assertOnly(g.run(CFG + "get distantRollEveryTicks"), "[chat Steve] watch: distantrolleveryticks = 24000");
		assertOnly(g.run(CFG + "preset Debug_Minutes"), "[chat Steve] watch: applied preset debug_minutes");
		assertOnly(g.run(CFG + "get distantRollEveryTicks"), "[chat Steve] watch: distantrolleveryticks = 180");
		assertEquals("[chat Steve] mimic:", g.run(CFG + "show MIMIC").get(0));
	}

	@Test
	void listAddAndRemoveOnlyTakeListKeysAndNonEmptyValues() throws Exception {
		Game g = Game.start(dir, "--seed", "14");
		// list_add and list_remove refuse a non-list key, an empty value and a missing value, and
		// the names stay at their defaults.
		assertOnly(g.run(CFG + "list_remove crash.min_hours Bob"), "[error Steve] watch: key 'crash.min_hours' is not a list field.");
		assertTrue(g.run(CFG + "list_add mimic.names ").get(0).startsWith("[error Steve] "));
		assertTrue(g.run(CFG + "list_remove rareAmbientChatMessages").get(0).startsWith("[error Steve] "));
		assertOnly(g.run(CFG + "get mimicNames"), "[chat Steve] watch: mimicnames = Evets | Xela | Ira | Efe | Iak | Anekam | Roon | Ynnus | Iruz");

		// Bob is trimmed on add and a second add leaves one Bob in the saved list; iRUZ removes
		// Iruz, so removal ignores case while the reply echoes the spelling given.
		assertOnly(g.run(CFG + "list_add mimic.names  Bob "), "[chat Steve] watch: added to mimic.names -> Bob");
		g.run(CFG + "list_add mimicNames Bob");
		assertOnly(g.run(CFG + "list_remove mimicNames iRUZ"), "[chat Steve] watch: removed from mimicnames -> iRUZ");
		assertOnly(g.run(CFG + "list_remove mimicNames Nobody"), "[chat Steve] watch: value not found in mimicnames");
		assertEquals("[\"Evets\",\"Xela\",\"Ira\",\"Efe\",\"Iak\",\"Anekam\",\"Roon\",\"Ynnus\",\"Bob\"]", saved().get("mimicNames").toString());
	}

	@Test
	void onlyCrashTimingKeysMarkTheTimingsTweaked() throws Exception {
		Game g = Game.start(dir, "--seed", "15");
		for (String set : new String[] {"crash.enabled true", "crashMimicCrashClient true", "crash.hard_crash false",
				"crashMimicEnabled false", "distantRollEveryTicks 500", "mimicStareTicksToFlee 60", "ambient.chat.min_hours 10"}) {
			assertTrue(g.run(CFG + "set " + set).get(0).startsWith("[chat Steve] watch: set "), set);
			assertFalse(saved().get("crashMimicTimingTweaked").getAsBoolean(), set);
		}
		g.run(CFG + "set crashMimicCreepPauseTicks 22");
		assertTrue(saved().get("crashMimicTimingTweaked").getAsBoolean(), "even a raw crash key set to its preset value");
	}

	@Test
	void crashTimingAliasesMarkTheTimingsTweakedToo() throws Exception {
		// crash.min_hours and friends write crashMimicMinTicksBetween/MaxTicksBetween, which are crash timings.
		for (String[] c : new String[][] {{"crash.min_hours 10", "16"}, {"crash.max_ticks 9000000", "17"}}) {
			// Each case gets its own subdirectory and seed, so the flag set by the first cannot
			// make the second pass.
			Game g = Game.start(dir.resolve(c[1]), "--seed", c[1]);
			g.run(CFG + "set " + c[0]);
			JsonObject s = JsonParser.parseString(Files.readString(dir.resolve(c[1]).resolve("config/watch.json"))).getAsJsonObject();
			assertTrue(s.get("crashMimicTimingTweaked").getAsBoolean(), c[0] + " should mark the crash timings tweaked");
		}
	}

	@Test
	void nonOperatorCannotUseTheCommands() throws Exception {
		Game g = Game.start(dir, "--seed", "18", "--not-op", "--players", "Steve,Alex");
		assertOnly(g.run("/unsettling play scare Alex"), "[error Steve] Unknown or incomplete command: unsettling play scare Alex");
		String before = Files.readString(dir.resolve("config/watch.json"));
		assertOnly(g.run(CFG + "set mod.enabled false"), "[error Steve] Unknown or incomplete command: unsettling_config set mod.enabled false");
		assertOnly(g.run("/unsettling_config"), "[error Steve] Unknown or incomplete command: unsettling_config");
		assertOnly(g.run("suggest /unsettling"), "[suggest] ");
		assertEquals(before, Files.readString(dir.resolve("config/watch.json")));
		assertTrue(WatchConfig.get().modEnabled);
	}

	@Test
	void aChangeIsClampedThenSaved() throws Exception {
		Game g = Game.start(dir, "--seed", "19");
		assertOnly(g.run(CFG + "set crash.min_hours 0.005"), "[chat Steve] watch: set crash.min_hours = 50.0");
		assertOnly(g.run(CFG + "set crashMimicStareTicksMax 1900"), "[chat Steve] watch: set crashmimicstareticksmax = 3600");
		assertOnly(g.run(CFG + "set mimicStareTicksToFlee 1000"), "[chat Steve] watch: set mimicstaretickstoflee = 400");
		assertOnly(g.run(CFG + "set sightingHeavyStareChance NaN"), "[chat Steve] watch: set sightingheavystarechance = 0.35");
		assertOnly(g.run(CFG + "set sightingFleeDistance 70"), "[chat Steve] watch: set sightingfleedistance = 52");
		JsonObject s = saved();
		// Every save also writes configVersion 13.
		assertEquals(13, s.get("configVersion").getAsInt());
		assertEquals(3_600_000, s.get("crashMimicMinTicksBetween").getAsInt());
		assertEquals(3_600, s.get("crashMimicStareTicksMax").getAsInt());
		assertEquals(400, s.get("mimicStareTicksToFlee").getAsInt());
		assertEquals(0.35, s.get("sightingHeavyStareChance").getAsDouble(), 1e-6);
		assertEquals(52, s.get("sightingFleeDistance").getAsInt());
	}
}
