/*
 * Runs jobs 22 to 25 through JobLines.start, each in a fresh temporary directory, and checks
 * command output, packets, screen lines and the saved config. The play job checks feature
 * suggestions and one scare's sound and effect on another player. The config job sends a batch of
 * commands and then inspects both replies and the final file. The remote and menu jobs edit
 * through the config screen, showing that operator rights and the screen's bounds decide what gets
 * saved.
 */
package mellow.unsettling;

import static mellow.unsettling.JobLines.start;
import static mellow.unsettling.JobLines.stdout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 22-25: `/unsettling play`, `/unsettling_config`, `/unsettling_config_open` and the Mod Menu screen. */
class ConfigJobsTest {

	/**
	 * Raw file text; callers either strip whitespace or search for the pretty-printed "key": value
	 * form.
	 */
	private static String file(Path dir) throws Exception {
		return Files.readString(dir.resolve("config/watch.json"));
	}

	@Test
	void job22Play(@TempDir Path dir) {
		Game g = start(dir, 22, "--players", "Steve,Alex");
		// The suggestion line lists every playable feature in a fixed order, so adding or renaming
		// one changes this string.
		assertEquals(List.of("[suggest] sighting, scare, crash_mimic, wolves_growl, cave_sound, subtitles, tunnel, footsteps, "
				+ "mimic_flee, chat_message, break_place_sound, break_sound, place_sound, pickup_sound, light_flicker, "
				+ "join_message, mob_stare"), g.run("suggest /unsettling play "));
		List<String> out = g.run("tp 9 64 9", "/unsettling play scare Alex");
		// The scare prints its heartbeat sound, then Alex's 40 ticks of darkness, then Steve's
		// confirmation, in that order.
		assertEquals(List.of("[sound] minecraft:entity.warden.heartbeat hostile at 0.50 64.50 0.50 volume 6.00 pitch 0.55",
			"[effect Alex] minecraft:darkness 40 ticks, amplifier 0, icon", "[chat Steve] watch: played scare on Alex"), out);
		assertEquals(List.of("[error Steve] watch: unknown feature."), g.run("/unsettling play nope Alex"));
		assertEquals(List.of("[error Steve] No player was found"), g.run("/unsettling play scare Bob"));
	}

	@Test
	void job23Config(@TempDir Path dir) throws Exception {
		Game g = start(dir, 23);
		// The whole batch runs in one call and containsAll ignores order and extra lines, so only
		// the listed replies are pinned.
		List<String> out = g.run("/unsettling_config help", "/unsettling_config list", "/unsettling_config show crash",
			"/unsettling_config set ambient.chat.min_hours 0.5", "/unsettling_config get rareAmbientChatMinTicks",
			"/unsettling_config set sightingMinDistance 3", "/unsettling_config set mimic.names A | B",
			"/unsettling_config list_add mimic.names C", "/unsettling_config list_remove mimic.names a",
			"/unsettling_config preset balanced",
			"/unsettling_config set nokey 1", "/unsettling_config set mod.enabled maybe", "/unsettling_config show foo",
			"/unsettling_config preset nope", "/unsettling_config list_add mod.enabled x");
		assertTrue(out.containsAll(List.of("[chat Steve] • /unsettling_config set <key> <value>  change one setting",
			"[chat Steve]   crash.enabled = false",
			"[chat Steve] watch: set ambient.chat.min_hours = 0.5",
			"[chat Steve] watch: rareambientchatminticks = 36000",
			"[chat Steve] watch: set sightingmindistance = 60",
			"[chat Steve] watch: set mimic.names = A | B",
			"[chat Steve] watch: removed from mimic.names -> a",
			"[chat Steve] watch: applied preset balanced",
			"[error Steve] watch: unknown key 'nokey'. use /unsettling_config list",
			"[error Steve] watch: expected boolean (true/false/on/off/1/0)",
			"[error Steve] watch: unknown group. use general, ambient, crash, or mimic.",
			"[error Steve] watch: unknown preset 'nope'.",
			"[error Steve] watch: key 'mod.enabled' is not a list field.")), out.toString());
		assertTrue(out.stream().anyMatch(l -> l.startsWith("[chat Steve] watch: common keys = mod.enabled, ")));
		// Whitespace is stripped so the pairs match however the file is indented.
		String json = file(dir).replaceAll("\\s", "");
		// preset balanced runs after the edits and replaces the chat timing (36000 becomes
		// 550000), yet mimicNames keeps B and C, since removing lowercase a dropped A.
		for (String kv : List.of("\"rareAmbientChatMinTicks\":550000", "\"sightingMinDistance\":60",
				"\"mimicNames\":[\"B\",\"C\"]", "\"distantRollEveryTicks\":12000", "\"configVersion\":13")) {
			assertTrue(json.contains(kv), kv + " in " + json);
		}
	}

	@Test
	void job24ConfigOpenRemote(@TempDir Path dir) throws Exception {
		// Remote mode: the screen fills from the open_config packet, its save travels back as
		// apply_config, and the server's own get then reports 500.
		Game g = start(dir.resolve("op"), 24, "--mode", "remote");
		g.run("/unsettling_config set distantRollEveryTicks 700");
		List<String> open = g.run("/unsettling_config_open", "screen");
		assertTrue(open.containsAll(List.of("[packet Steve] watch:open_config", "[screen] opened: Watch / Unsettling",
			"[screen] 25. Ticks between distant rolls (20 ≈ 1 second) = 700 (1..240000) default 700")), open.toString());
		List<String> saved = g.run("screen set 25 500", "screen save", "/unsettling_config get distantRollEveryTicks");
		assertTrue(saved.containsAll(List.of("[packet server] watch:apply_config from Steve", "[screen] saved",
			"[chat Steve] watch: distantrolleveryticks = 500")), saved.toString());
		assertTrue(file(dir.resolve("op")).contains("\"distantRollEveryTicks\": 500"));

		// A non-operator's save is refused: nothing changes.
		Game notOp = start(dir.resolve("not-op"), 124, "--mode", "remote", "--not-op");
		// The receiver applies or refuses on the server thread, so a tick runs after the save
		// before the log is read; the file keeps 24000.
		String log = stdout(() -> notOp.run("modmenu", "screen set 25 500", "screen save", "tick 1"));
		assertTrue(log.contains("[packet server] watch:apply_config from Steve")
			&& log.contains("WARN WatchNetworking - Refused config from Steve: not an operator."), log);
		assertTrue(file(dir.resolve("not-op")).contains("\"distantRollEveryTicks\": 24000"));
		assertEquals(List.of("[error Steve] Unknown or incomplete command: unsettling_config_open"),
			notOp.run("/unsettling_config_open"));
	}

	@Test
	void job25ModMenuScreen(@TempDir Path dir) throws Exception {
		// A partial config is written before start; the screen shows the seeded 77 and 100 as both
		// current value and default.
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/watch.json"), "{\"configVersion\": 13, \"distantMinDistance\": 77,"
			+ " \"crashMimicFarMinBlocks\": 100, \"crashMimicFarMaxBlocks\": 200}");
		Game g = start(dir, 25, "--mode", "menu");
		List<String> open = g.run("modmenu", "screen");
		assertTrue(open.containsAll(List.of("[screen] opened: Watch / Unsettling",
			"[screen] 28. Min distance (blocks) = 77 (8..400) default 77",
			"[screen] 9. Far spawn — minimum distance (blocks) = 100 (16..400) default 100")), open.toString());
		// An out-of-bounds entry disables saving and names the offending field.
		assertEquals(List.of("[screen] entry 28 = 999", "[screen] Save disabled: Min distance (blocks) out of bounds"),
			g.run("screen set 28 999", "screen save"));
		List<String> saved = g.run("screen set 28 90", "screen set 3 true", "screen set 20", "screen set 2 debug_seconds",
			"screen save");
		assertTrue(saved.containsAll(List.of("[screen] saved", "[screen] closed")), saved.toString());
		// Turning on the crash mimic replaces the seeded far distances 100 and 200 with 48 and 96,
		// and the debug_seconds preset is applied after that.
		String json = file(dir).replaceAll("\\s", "");
		for (String kv : List.of("\"distantMinDistance\":90", "\"crashMimicEnabled\":true",
				"\"crashMimicFarMinBlocks\":48", "\"crashMimicFarMaxBlocks\":96", // recommended crash timings
				"\"crashMimicMinTicksBetween\":900", "\"distantRollEveryTicks\":40", // the preset, after them
				"\"rareAmbientChatMinTicks\":250", "\"rareAmbientChatMaxTicks\":60250", // clamped
				"\"mimicNames\":[\"Evets\",\"Xela\",\"Ira\",\"Efe\",\"Iak\",\"Anekam\",\"Roon\",\"Ynnus\",\"Iruz\"]")) {
			assertTrue(json.contains(kv), kv + " in " + json);
		}
	}
}
