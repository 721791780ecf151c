/*
 * Walks the crash mimic through its phases by stepping the host one tick at a time and scanning
 * the printed lines. quickStare starts a seeded game with a stare window of 120 to 320 ticks;
 * "/unsettling debug crash_mimic" spawns it and "look mannequin" starts the stare. mannequins
 * parses entity lines with AT, and ticksUntil counts single ticks until a line appears. The tests
 * cover the creep then stinger then hard crash, the plain disconnect for a client without the mod,
 * the discard after 800 ticks of looking away, and how other mimic spawns and the crash mimic
 * discard or block each other.
 */
package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The crash mimic's phases, its two endings, the 800-tick discard and how it blocks other mimics. */
class CrashMimicRulesTest {
	private static final String CFG = "/unsettling_config set ";
	/**
	 * The volume number is left off so that startsWith matches the roar at any volume; one test
	 * appends "5.50 pitch 0.72" for an exact match.
	 */
	private static final String ROAR = "[sound] minecraft:entity.warden.roar hostile at 0.00 64.00 0.00 volume ";
	private static final String COLD = "disconnected: A cold hand closed around your heart.";
	/**
	 * Groups are id, x, z and distance. The y value is skipped by the bare \S+, and entity lines
	 * that are not mannequins simply fail to match.
	 */
	private static final Pattern AT = Pattern.compile("^\\[entity\\] mannequin (\\w+) .* at (\\S+) \\S+ (\\S+) .*dist (\\S+)$");

	@TempDir
	Path dir;

	/** Id, x, z and distance of each mannequin. */
	private static List<String[]> mannequins(Game g) {
		// Keeps the order of the entities output, so get(0) is the first mannequin listed.
		return g.run("entities").stream().map(AT::matcher).filter(Matcher::matches)
				.map(m -> new String[] {m.group(1), m.group(2), m.group(3), m.group(4)}).toList();
	}

	/**
	 * Runs one tick per step so the returned count is the exact tick, starting at 1, on which a
	 * line containing needle appeared; it returns -1 if none appeared within max ticks.
	 */
	private static int ticksUntil(Game g, String needle, int max) {
		for (int t = 1; t <= max; t++) {
			if (g.run("tick 1").stream().anyMatch(l -> l.contains(needle))) {
				return t;
			}
		}
		return -1;
	}

	private static Game quickStare(Path dir, String seed, String... options) {
		// The caller's options come first and the seed is appended last.
		Game g = Game.start(dir, concat(options, "--seed", seed));
		g.run(CFG + "crashMimicStareTicksMin 120", CFG + "crashMimicStareTicksMax 320");
		return g;
	}

	private static String[] concat(String[] a, String... b) {
		String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	@Test
	void staringStartsTheCreepThenTheStingerAtItsVolumeThenAHardCrashAfterTheDelay() {
		Game g = quickStare(dir, "31");
		// 5.5 sets the stinger volume, 0.5 s sets the delay before the crash, and hard_crash picks
		// the client-stop ending.
		g.run(CFG + "crashMimicStingerVolume 5.5", CFG + "crashMimicEffectDelaySeconds 0.5", CFG + "crash.hard_crash true");
		g.run("/unsettling debug crash_mimic");
		String[] start = mannequins(g).get(0);
		// 119 ticks is one short of the 120-tick minimum stare, so the mannequin's line must be
		// unchanged.
		g.run("look mannequin", "tick 119");
		assertArrayEquals(start, mannequins(g).get(0), "no creep before the shortest stare");

		double nearest = Double.parseDouble(start[3]);
		int t = 0;
		// g.output() holds every line since start, so the loop stops as soon as a roar has been
		// printed. The limit of 260 single ticks after the first 119 gives 379 ticks in all, past
		// the 320-tick longest stare.
		while (!g.output().stream().anyMatch(l -> l.startsWith(ROAR))) {
			assertTrue(++t <= 260, "no stinger within the longest stare plus the sprint");
			// Distance is not sampled on the roar tick itself, so nearest records only the creep.
			if (!g.run("tick 1").stream().anyMatch(l -> l.startsWith(ROAR))) {
				nearest = Math.min(nearest, Double.parseDouble(mannequins(g).get(0)[3]));
			}
		}
		// The mimic must have closed in by more than one block during the stare.
		assertTrue(nearest < Double.parseDouble(start[3]) - 1, "it crept closer before the stinger: " + nearest);
		assertTrue(g.output().contains(ROAR + "5.50 pitch 0.72"), "stinger at the configured volume");

		// 0.5 s at 20 ticks per second is 10 ticks, so the nine ticks after the roar print nothing
		// and the tenth ends the game.
		assertTrue(g.run("tick 9").isEmpty(), "0.5 s is 10 ticks");
		List<String> out = g.run("tick 1");
		assertTrue(out.containsAll(List.of("[packet Steve] watch:client_crash",
				"[client] crashed: Watch: crash mimic (server told this client to stop)", "[host] game stopped")), out.toString());
		assertFalse(g.output().stream().anyMatch(l -> l.contains(COLD)));
	}

	@Test
	void aClientWithoutTheModGetsAPlainServerDisconnectEitherWay() {
		for (String hard : new String[] {"true", "false"}) {
			Path d = dir.resolve(hard);
			// Each setting gets its own folder and seed so the two runs share nothing.
			Game g = quickStare(d, hard.equals("true") ? "33" : "34", "--client-without-mod");
			g.run(CFG + "crash.hard_crash " + hard, "/unsettling debug crash_mimic", "look mannequin");
			assertTrue(ticksUntil(g, COLD, 500) > 0, "hard_crash " + hard);
			List<String> all = g.output();
			assertTrue(all.contains("[client] Steve " + COLD));
			// No watch:client_ packet goes to a client without the mod; both settings end in the
			// same server disconnect.
			assertFalse(all.stream().anyMatch(l -> l.startsWith("[packet Steve] watch:client_")), "hard_crash " + hard);
			assertFalse(all.contains("[host] game stopped"));
		}
	}

	@Test
	void lookingAwayFor800TicksInARowDiscardsIt() {
		Game g = Game.start(dir, "--seed", "35");
		// Looking at 0 300 0 keeps the view off the mimic; 700 ticks of this is still under the
		// 800-tick limit.
		g.run("/unsettling debug crash_mimic", "look 0 300 0", "tick 700");
		String[] start = mannequins(g).get(0);
		// A single tick of looking at it restarts the count, then the view turns away again.
		g.run("look mannequin", "tick 1", "look 0 300 0");
		// 799 more ticks pass without a discard, so the 700 earlier ticks were not added to them.
		assertFalse(g.run("tick 799").stream().anyMatch(l -> l.startsWith("[discard]")), "a glance resets the count");
		assertArrayEquals(start, mannequins(g).get(0), "the far crash mimic is not wandered about");
		List<String> out = g.run("tick 1");
		assertTrue(out.stream().anyMatch(l -> l.startsWith("[discard] mannequin " + start[0])), out.toString());
		assertTrue(mannequins(g).isEmpty());
		// A discarded crash mimic stays gone: 200 more ticks print nothing at all.
		assertTrue(g.run("tick 200").isEmpty(), "the switched-off crash mimic does not come back");
	}

	@Test
	void aCrashMimicBlocksOtherMimicsAndTheyAbortIt() {
		Game g = Game.start(dir, "--seed", "36");
		// Distant rolls happen every tick with a chance of 1/1, so any roll the crash mimic did
		// not block would show up.
		g.run(CFG + "distantRollEveryTicks 1", CFG + "distantChanceNumerator 1", CFG + "distantChanceDenominator 1");
		String crash = g.run("/unsettling debug crash_mimic").get(0);
		List<String> out = g.run("tick 40");
		assertFalse(out.stream().anyMatch(l -> l.startsWith("[spawn]") || l.startsWith("[discard]")), "no distant roll while it is out: " + out);

		out = g.run("/unsettling debug mimic Ann");
		// The discard line must repeat the crash mimic's spawn text up to " at ", which is the
		// word mannequin, its id and its quoted name.
		assertTrue(out.get(0).startsWith("[discard] " + crash.substring("[spawn] ".length(), crash.indexOf(" at "))), out.toString());
		assertTrue(out.get(1).startsWith("[spawn] mannequin ") && out.get(1).contains("\"Ann\""), out.toString());
		String distant = out.get(1);

		out = g.run("/unsettling debug crash_mimic");
		// The third word of a spawn line is the mannequin's id, so the new crash mimic discards
		// the distant one it replaces.
		assertTrue(out.get(0).startsWith("[discard] mannequin " + distant.split(" ")[2]), out.toString());
		assertTrue(out.get(1).contains("\"bread\""), out.toString());
		String crash2 = out.get(1).split(" ")[2];

		// A sighting spawn discards the second crash mimic as well.
		out = g.run("/unsettling debug sighting");
		assertTrue(out.get(0).startsWith("[discard] mannequin " + crash2), out.toString());
		assertTrue(out.get(1).startsWith("[spawn] mannequin "), out.toString());
	}
}
