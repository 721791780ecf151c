/*
 * Checks how the config file is handled at start. A missing file is written with defaults, and an
 * edit to it is honoured next time. A corrupt file gives defaults and a warning. An old version is
 * migrated and clamped, while a key no step touches keeps its value. Each case runs in its own
 * subfolder so the games do not share a file, and log lines are read from the text JobLines.stdout
 * returns.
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

/** Job 1. */
class StartJobsTest {

	private static Path writeConfig(Path dir, String json) throws Exception {
		Files.createDirectories(dir.resolve("config"));
		// Creates the config folder first, since writeString does not make parent directories.
		return Files.writeString(dir.resolve("config/watch.json"), json);
	}

	@Test
	void job01Load(@TempDir Path dir) throws Exception {
		// Missing file: written with the defaults.
		String log = stdout(() -> start(dir.resolve("fresh"), 1));
		assertTrue(log.contains("INFO WatchMod - Watch loaded."), log);
		String fresh = Files.readString(dir.resolve("fresh/config/watch.json"));
		assertTrue(fresh.contains("\"distantRollEveryTicks\": 24000") && fresh.contains("\"Evets\""), fresh);
		// An edit to the written file survives the next start.
		writeConfig(dir.resolve("fresh"), fresh.replace("\"modEnabled\": true", "\"modEnabled\": false"));
		// The edit works by a plain text replace, so it depends on the exact "\"modEnabled\":
		// true" spacing in the file that was written.
		assertEquals(List.of("[error Steve] watch: disabled (enable in /unsettling_config)."),
			start(dir.resolve("fresh"), 4).run("/unsettling debug scare"));

		// Corrupt file: the defaults, not the half-read value.
		writeConfig(dir.resolve("bad"), "{\"distantRollEveryTicks\": 5, oops");
		// A one-slot array lets the lambda hand back the Game, since a lambda cannot assign a
		// local variable.
		Game[] bad = new Game[1];
		log = stdout(() -> bad[0] = start(dir.resolve("bad"), 2));
		assertTrue(log.contains("WARN WatchConfig - Failed to read watch.json, using defaults."), log);
		// 24000 rather than the 5 in the broken file shows nothing half-read was kept.
		assertTrue(bad[0].run("/unsettling_config get distantRollEveryTicks")
			.contains("[chat Steve] watch: distantrolleveryticks = 24000"));

		// Old file: migrated step by step, then clamped; untouched keys are kept.
		writeConfig(dir.resolve("old"), "{\"configVersion\": 1, \"mimicNames\": [\"Steve\", \"Alex\"],"
			+ " \"sightingMinDistance\": 3, \"mimicStareTicksToFlee\": 1000,"
			+ " \"fakeJoinTabEventsMinTicks\": 100, \"distantRollEveryTicks\": 500}");
		// From version 1: the names are replaced, 3 blocks becomes 60, 1,000 stare ticks are
		// capped to 400, and 100 becomes 5,184,000. distantRollEveryTicks at 500 is kept. The get
		// replies show key names in lower case.
		List<String> out = start(dir.resolve("old"), 3).run("/unsettling_config show mimic",
			"/unsettling_config get sightingMinDistance", "/unsettling_config get mimicStareTicksToFlee",
			"/unsettling_config get fakeJoinTabEventsMinTicks", "/unsettling_config get distantRollEveryTicks");
		assertTrue(out.containsAll(List.of(
			"[chat Steve]   mimic.names = Evets | Xela | Ira | Efe | Iak | Anekam | Roon | Ynnus | Iruz",
			"[chat Steve] watch: sightingmindistance = 60",
			"[chat Steve] watch: mimicstaretickstoflee = 400",
			"[chat Steve] watch: fakejointabeventsminticks = 5184000",
			"[chat Steve] watch: distantrolleveryticks = 500")), out.toString());
	}
}
