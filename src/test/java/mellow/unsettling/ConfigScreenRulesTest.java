/*
 * Drives the config screen through console lines and checks what each save writes to
 * config/watch.json. menu writes an optional starting file into a fresh game folder, starts the
 * host in menu mode and opens the screen with modmenu; tests then run "screen set <row> <value>"
 * and "screen save" and read the file back with saved. The tests check four rules: a picked preset
 * is applied once, the recommended crash-mimic timings are withheld when a crash field was touched
 * or the mimic was already on, an emptied chat list is refilled, and an out-of-bounds entry blocks
 * the save. A fifth test checks that a singleplayer save reaches the live WatchConfig.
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

/** Save rules of the config screen, through the host's modmenu/screen lines and /unsettling_config_open. */
class ConfigScreenRulesTest {
	/** Crash mimic off, timings away from the recommended ones, not marked tweaked. */
	private static final String CRASH_OFF = """
			{"configVersion":13, "crashMimicEnabled":false, "crashMimicMinTicksBetween":720000,
			 "crashMimicFarMinBlocks":60, "crashMimicStareTicksMin":6000, "crashMimicStareTicksMax":9000,
			 "crashMimicStingerVolume":6.0, "crashMimicTimingTweaked":false}""";

	/**
	 * JUnit gives each test a fresh empty folder, so tests needing several games use subfolders of
	 * it.
	 */
	@TempDir
	Path dir;

	/**
	 * With json null no file is written first, yet a config file must exist by the time this
	 * returns, since anOutOfBoundsValueBlocksSaveAndNothingIsWritten reads it before any save.
	 */
	private static Game menu(Path gameDir, String seed, String json) throws Exception {
		if (json != null) {
			// Files.writeString does not create parent folders, so config/ is made first.
			Files.createDirectories(gameDir.resolve("config"));
			Files.writeString(gameDir.resolve("config/watch.json"), json);
		}
		Game g = Game.start(gameDir, "--mode", "menu", "--seed", seed);
		// Opens the screen; tests run modmenu again to reopen it, because a successful save prints
		// "[screen] closed".
		g.run("modmenu");
		return g;
	}

	private static JsonObject saved(Path gameDir) throws Exception {
		// Parsed on every call, so each read shows the most recent save; it throws if the file is
		// missing or is not a JSON object.
		return JsonParser.parseString(Files.readString(gameDir.resolve("config/watch.json"))).getAsJsonObject();
	}

	private static int i(JsonObject o, String k) {
		// Gson's get returns null for an absent key, so a missing field fails here with a
		// NullPointerException rather than an assertion.
		return o.get(k).getAsInt();
	}

	@Test
	void aPickedPresetIsAppliedOnSaveAndThePickGoesBackToCustom() throws Exception {
		Game g = menu(dir, "21", null);
		// Row 2 is the Preset row. Picking Balanced changes nothing until save, when the pack's
		// values are written.
		g.run("screen set 2 Balanced", "screen save");
		JsonObject s = saved(dir);
		assertEquals(12_000, i(s, "distantRollEveryTicks"));
		assertEquals(95, i(s, "mimicStareTicksToFlee"));
		assertTrue(s.get("crashMimicTimingTweaked").getAsBoolean(), "a pack marks the crash timings tweaked");

		// Reopening shows the Preset row back on Custom, so the pick lasts for a single save.
		g.run("modmenu");
		assertTrue(g.run("screen").contains("[screen] 2. Preset = Custom default Custom"));
		// Rows 25 and 36 are the two fields the pack just set, so their new values show whether
		// the second save reapplied the pack.
		g.run("screen set 25 500", "screen set 36 200", "screen save");
		s = saved(dir);
		assertEquals(500, i(s, "distantRollEveryTicks"), "a later save does not apply the pack again");
		assertEquals(200, i(s, "mimicStareTicksToFlee"));
	}

	@Test
	void noRecommendedCrashTimingsWhenAFieldWasTouchedOrItWasAlreadyOn() throws Exception {
		// A touched crash field (an int entry, then an hours entry) keeps every timing as the user left it.
		String[][] touched = {{"b", "screen set 9 50", "22"}, {"c", "screen set 7 12", "23"}};
		for (String[] t : touched) {
			Path p = dir.resolve(t[0]);
			// Row 3 switches the crash mimic on. The touched field is set before the save, so the
			// mimic is enabled and a crash field is changed in that one session.
			menu(p, t[2], CRASH_OFF).run("screen set 3 true", t[1], "screen save");
			JsonObject s = saved(p);
			assertTrue(s.get("crashMimicEnabled").getAsBoolean(), t[1]);
			assertTrue(s.get("crashMimicTimingTweaked").getAsBoolean(), t[1]);
			// 6,000 and 6.0 are CRASH_OFF's own values, which shows the recommended timings were
			// not written.
			assertEquals(6_000, i(s, "crashMimicStareTicksMin"), t[1]);
			assertEquals(6.0, s.get("crashMimicStingerVolume").getAsDouble(), 1e-4, t[1]);
		}
		// The untouched field of each case keeps its CRASH_OFF value, while the touched one takes
		// the entry.
		assertEquals(50, i(saved(dir.resolve("b")), "crashMimicFarMinBlocks"));
		assertEquals(720_000, i(saved(dir.resolve("b")), "crashMimicMinTicksBetween"));
		assertEquals(864_000, i(saved(dir.resolve("c")), "crashMimicMinTicksBetween"));
		assertEquals(60, i(saved(dir.resolve("c")), "crashMimicFarMinBlocks"));

		// Already on when the screen opened: nothing is reset.
		Path d = dir.resolve("d");
		// The mimic is already on at open, so a plain save writes the file's timings unchanged.
		menu(d, "24", CRASH_OFF.replace("\"crashMimicEnabled\":false", "\"crashMimicEnabled\":true")).run("screen save");
		assertEquals(720_000, i(saved(d), "crashMimicMinTicksBetween"));
		assertEquals(6_000, i(saved(d), "crashMimicStareTicksMin"));
	}

	@Test
	void anEmptiedChatListComesBackAsTheScreensDefaults() throws Exception {
		Game g = menu(dir, "25", "{\"configVersion\":13, \"rareAmbientChatMessages\":[\"boo\"]}");
		// The entry holds only separators and spaces, so every line of the list is empty after
		// trimming.
		g.run("screen set 41  |  ", "screen save");
		JsonObject s = saved(dir);
		assertEquals("[\"?\",\"hello\",\"hi\",\"hey\",\"what?\",\"huh\",\"yo\",\"hm\"]", s.get("rareAmbientChatMessages").toString(),
				"all eight default lines, not the three-line clamp fallback");
	}

	@Test
	void anOutOfBoundsValueBlocksSaveAndNothingIsWritten() throws Exception {
		Game g = menu(dir, "26", null);
		String before = Files.readString(dir.resolve("config/watch.json"));
		// Row 25 is valid, but 2.9 on row 19 is out of bounds. Row 19 is entered in seconds and
		// saved as crashMimicCloseTimeoutTicks.
		g.run("screen set 25 500", "screen set 19 2.9");
		assertEquals(List.of("[screen] Save disabled: In front — give up if untouched (seconds) out of bounds"), g.run("screen save"));
		// The file is compared byte for byte, so a blocked save must not even rewrite it.
		assertEquals(before, Files.readString(dir.resolve("config/watch.json")));
		assertEquals("[screen] Watch / Unsettling", g.run("screen").get(0), "the screen stays open");

		// Once row 19 is valid the save goes through, and the earlier row 25 entry of 500 is still
		// pending and saved. The 3 seconds become 3 × 20 = 60 ticks.
		g.run("screen set 19 3");
		assertEquals(List.of("[screen] saved", "[screen] closed"), g.run("screen save"));
		JsonObject s = saved(dir);
		assertEquals(500, i(s, "distantRollEveryTicks"));
		assertEquals(60, i(s, "crashMimicCloseTimeoutTicks"));
	}

	@Test
	void singleplayerSaveWritesTheFileAndTheServerReloadsIt() throws Exception {
		// Without "--mode menu" this is a running singleplayer world, so the screen is opened by
		// command instead of modmenu.
		Game g = Game.start(dir, "--seed", "27");
		g.run("/unsettling_config_open", "screen set 25 500", "screen set 37 0.8");
		List<String> out = g.run("screen save");
		assertEquals(List.of("[screen] saved", "[screen] closed"), out, "no packet is sent in singleplayer");
		JsonObject s = saved(dir);
		assertEquals(500, i(s, "distantRollEveryTicks"));
		assertEquals(13, i(s, "configVersion"));
		// The server's get reads the value after the save, and its reply prints the key in lower
		// case.
		assertEquals(List.of("[chat Steve] watch: distantrolleveryticks = 500"), g.run("/unsettling_config get distantRollEveryTicks"));
		// Row 37 set to 0.8 is read straight from the in-memory config, so the save also reloaded
		// it in this JVM.
		assertEquals(0.8F, WatchConfig.get().sightingHeavyStareChance, 1e-6);
	}
}
