/*
 * Starts seeded games through JobLines.start and checks what happens on ticks with no command:
 * timed ambient events, a mimic facing and walking, the master switch clearing everything once,
 * and cleanup when a player leaves. Output is read line by line with the JobLines helpers, which
 * count matches, pick lines, parse positions and measure yaw.
 */
package mellow.unsettling;

import static mellow.unsettling.JobLines.at;
import static mellow.unsettling.JobLines.count;
import static mellow.unsettling.JobLines.line;
import static mellow.unsettling.JobLines.mannequin;
import static mellow.unsettling.JobLines.start;
import static mellow.unsettling.JobLines.yawOff;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 26-29: what runs by itself. */
class RunningJobsTest {

	@Test
	void job26TimedAmbientEvents(@TempDir Path dir) throws Exception {
		// Every timer at its floor; mob stare then waits 120,000..180,000 ticks on a clear day.
		Files.createDirectories(dir.resolve("config"));
		// The file is written before start so the game loads it. A distant chance of 0/1 keeps the
		// distant roll from spawning during the first run. The crash mimic is on, with gaps of 400
		// to 60,400 ticks.
		Files.writeString(dir.resolve("config/watch.json"), "{\"configVersion\": 13,"
			+ " \"rareAmbientChatMinTicks\": 200, \"rareAmbientChatMaxTicks\": 60200,"
			+ " \"ambientRareBedEventMinTicks\": 200, \"ambientRareBedEventMaxTicks\": 60200,"
			+ " \"ambientRareLoadFlashMinTicks\": 200, \"ambientRareLoadFlashMaxTicks\": 60200,"
			+ " \"ambientBlockWorkSessionMinTicks\": 200, \"ambientBlockWorkSessionMaxTicks\": 400,"
			+ " \"fakeJoinTabEventsMinTicks\": 600, \"fakeJoinTabEventsMaxTicks\": 60600,"
			+ " \"ambientLightFlickerMinTicks\": 60000, \"ambientLightFlickerMaxTicks\": 120000,"
			+ " \"ambientMobStareMinTicks\": 120000, \"ambientMobStareMaxTicks\": 180000,"
			+ " \"distantRollEveryTicks\": 1000, \"distantChanceNumerator\": 0, \"distantChanceDenominator\": 1,"
			+ " \"crashMimicEnabled\": true, \"crashMimicMinTicksBetween\": 400, \"crashMimicMaxTicksBetween\": 60400}");
		Game g = start(dir, 26);
		// The scene is thunder, a later time of day, a glowstone at 3 64 0 and a cow at 10 64 10,
		// with the player looking away at 0 200 0.
		g.run("weather thunder", "time 13000", "look 0 200 0", "setblock 3 64 0 glowstone", "summon cow 10 64 10");
		// 61,000 ticks passes every maximum up to 60,600. Light flicker and mob stare can take
		// longer than that.
		List<String> out = new ArrayList<>(g.run("tick 61000"));
		// Every mannequin spawn in the first run must carry "bread", and at least one must occur.
		assertTrue(out.stream().allMatch(l -> !l.startsWith("[spawn] mannequin") || l.contains("\"bread\""))
			&& count(out, "[spawn] mannequin") > 0, "only the crash mimic came, on its own schedule");
		// With the crash mimic off and the chance now 1/1, the next roll every 1,000 ticks spawns
		// a distant mimic during the 40,000 extra ticks.
		out.addAll(g.run("/unsettling_config set crash.enabled false", "/unsettling_config set distantChanceNumerator 1",
			"tick 40000"));
		// At least one chat line comes from a name in the default list.
		assertTrue(out.stream().anyMatch(l -> l.matches("\\[chat Steve] <(Evets|Xela|Ira|Efe|Iak|Anekam|Roon|Ynnus|Iruz)> .+")));
		for (String fired : List.of("[packet Steve] game_event no_respawn_block_available",
				"[packet Steve] game_event level_chunks_load_start", "[sound] minecraft:block.grass.",
				" joined the game.", "[block] 3 64 0 glowstone -> air")) {
			// Each event must show up at least once across both runs.
			assertTrue(count(out, fired) > 0, fired);
		}
		// A mannequin without "bread" can only come from the distant roll turned on above.
		assertTrue(out.stream().anyMatch(l -> l.startsWith("[spawn] mannequin") && !l.contains("\"bread\"")), "distant roll");
		// 101,000 ticks: the stare came early, as thunder at night shortens the gaps.
		assertTrue(yawOff(line(g.run("entities"), "[entity] cow"), 0, 0) < 1, "the cow stared");
	}

	@Test
	void job27MimicBehaviour(@TempDir Path dir) {
		Game g = start(dir, 27);
		g.run("/unsettling debug mimic Foo");
		// Spawn position, kept to prove the mimic moved after 300 ticks.
		double[] spawned = at(mannequin(g));
		g.run("tick 300");
		String m = mannequin(g);
		// yawOff under 2 toward 0, 0 is taken as facing its player.
		assertTrue(yawOff(m, 0, 0) < 2, "faces its player: " + m);
		// The test fails only if both x and z are unchanged.
		assertFalse(at(m)[0] == spawned[0] && at(m)[2] == spawned[2], "moves: " + m);
		// Five ticks let the switch take effect before the still position is taken.
		g.run("/unsettling_config set mannequinBehaviourEnabled false", "tick 5");
		double[] still = at(mannequin(g));
		g.run("tick 300");
		// Exact equality: not even a small drift is allowed with movement off.
		assertArrayEquals(still, at(mannequin(g)), "stands still with movement off");
	}

	@Test
	void job28MasterSwitch(@TempDir Path dir) {
		Game g = start(dir, 28);
		// Sets up a cow, a mimic, a mob stare and scheduled footsteps, so the switch has each kind
		// of thing to clear.
		g.run("summon cow 5 64 5", "/unsettling debug mimic", "/unsettling debug mob_stare", "/unsettling debug footsteps");
		// The fake joiner's name is cut out of the chat line so its leave message can be expected.
		String ghost = line(g.run("/unsettling debug join_message"), "joined the game.").replace(" joined the game.", "")
			.replace("[chat Steve] ", "");
		// One tick lets the switch clear what was running.
		List<String> off = g.run("/unsettling_config set mod.enabled false", "tick 1", "entities");
		assertFalse(line(off, "[entity] cow").contains("NoAI"), "frozen mob let go");
		assertEquals(1, count(off, "[discard] mannequin"));
		assertTrue(off.contains("[chat Steve] " + ghost + " left the game."), off.toString());
		assertEquals(0, count(off, "[sound]"), "scheduled footsteps dropped");
		// An empty output over 4,000 ticks shows the clearing happened once and nothing was
		// scheduled again.
		assertEquals(List.of(), g.run("tick 4000"), "cleared once, then nothing runs");
		assertTrue(g.run("/unsettling debug scare").contains("[error Steve] watch: disabled (enable in /unsettling_config)."));
	}

	@Test
	void job29Disconnect(@TempDir Path dir) {
		// Two players, so cleanup can be shown to follow the one who leaves.
		Game g = start(dir, 29, "--players", "Steve,Alex");
		g.run("summon cow 5 64 5", "/unsettling play crash_mimic Alex", "/unsettling play mob_stare Alex");
		// NoAI on the cow shows the mob stare froze it before the leave.
		assertTrue(line(g.run("entities"), "[entity] cow").contains("NoAI"));
		List<String> out = g.run("leave Alex");
		assertTrue(out.contains("[client] Alex disconnected: Disconnected"), out.toString());
		// The crash mimic marked "bread" is discarded as its player leaves.
		assertTrue(line(out, "[discard] mannequin").contains("\"bread\""));
		List<String> after = g.run("entities");
		assertEquals(0, count(after, "mannequin"));
		// The cow is let go once its player has left.
		assertFalse(line(after, "[entity] cow").contains("NoAI"));
	}
}
