/*
 * Drives a scripted Game through command strings and reads the entity listing to tell when a mimic
 * that cannot move by itself starts to flee. sighting() starts a seeded game, turns mimic movement
 * off, sets the stare threshold and spawns one mimic. fledDuring() takes the mimic's x and z
 * before and after a batch of commands, so any shift, or the mimic vanishing, counts as the flee.
 * The tests cover the stare count filling, draining while the player looks away, the stare switch
 * pausing the count, the flee distance, and a mimic from the distant debug command.
 */
package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stare-to-flee on a sighting mimic that stands still (mimic movement off), so any move is the flee. */
class MimicStareRulesTest {
	private static final String CFG = "/unsettling_config set ";
	/**
	 * The line must start with "[entity] mannequin " and a word. The first token after "at" is x,
	 * one token (y) is skipped, the next is z, and the last token after "dist" is the distance.
	 */
	private static final Pattern AT = Pattern.compile("^\\[entity\\] mannequin \\w+ .* at (\\S+) \\S+ (\\S+) .*dist (\\S+)$");

	@TempDir
	Path dir;

	/** x, z and distance of the one mannequin, or null. */
	private static double[] mimic(Game g) {
		// Returns on the first line that matches, so with several mannequins only the first one
		// listed is read.
		for (String l : g.run("entities")) {
			Matcher m = AT.matcher(l);
			if (m.matches()) {
				return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
			}
		}
		// Null when no line matches, for example once the mimic has been discarded.
		return null;
	}

	private static Game sighting(Path dir, String seed, int ticksToFlee) {
		Game g = Game.start(dir, "--seed", seed);
		// With movement off the mimic stays put, so the only thing that can shift it is the flee.
		g.run(CFG + "mannequinBehaviourEnabled false", CFG + "mimicStareTicksToFlee " + ticksToFlee);
		// Only the first output line of the debug command is checked, and it must be the spawn.
		assertTrue(g.run("/unsettling debug sighting").get(0).startsWith("[spawn] mannequin "));
		return g;
	}

	/** Runs the ticks and tells whether the mimic moved (it only moves when fleeing). */
	private static boolean fledDuring(Game g, String... lines) {
		double[] before = mimic(g);
		g.run(lines);
		double[] after = mimic(g);
		// The before snapshot must exist, or indexing it throws a NullPointerException. After
		// that, a null after snapshot or any change in x or z counts as fleeing.
		return after == null || after[0] != before[0] || after[1] != before[1];
	}

	@Test
	void staringTheConfiguredTicksStartsTheFlee() {
		Game g = sighting(dir, "41", 60);
		// 59 ticks of staring is one short of the 60 configured, so nothing moves yet.
		assertFalse(fledDuring(g, "look mannequin", "tick 59"));
		double[] before = mimic(g);
		g.run("tick 1");
		double[] after = mimic(g);
		// A larger distance after the 60th tick shows it moved away from the player and not just
		// somewhere.
		assertTrue(after[2] > before[2], "it walks away from the player");
	}

	@Test
	void lookingAwayDrainsFivePerTickInsteadOfResetting() {
		Game g = sighting(dir, "42", 60);
		// 40 staring, 4 away (40 - 20 = 20), so 40 more are needed.
		assertFalse(fledDuring(g, "look mannequin", "tick 40", "look 0 300 0", "tick 4", "look mannequin", "tick 39"));
		// 20 left after draining plus 39 staring is 59, so this single tick reaches 60.
		assertTrue(fledDuring(g, "tick 1"));

		// Drained to nothing: 12 staring, 3 away (12, 7, 2, gone), then the full count again.
		Game h = sighting(dir.resolve("b"), "43", 30);
		// The second game gets its own folder under the temp directory. After draining to zero, 29
		// of 30 ticks still falls short.
		assertFalse(fledDuring(h, "look mannequin", "tick 12", "look 0 300 0", "tick 3", "look mannequin", "tick 29"));
		assertTrue(fledDuring(h, "tick 1"));
	}

	@Test
	void switchedOffStaringNeverFleesAndKeepsTheCount() {
		Game g = sighting(dir, "44", 40);
		// 25 ticks are counted before staring is switched off.
		g.run("look mannequin", "tick 25", CFG + "mimic.stare.enabled false");
		// 300 ticks staring, 50 away and 10 staring again leave the count where it was while the
		// switch is off: nothing adds and nothing drains.
		assertFalse(fledDuring(g, "tick 300", "look 0 300 0", "tick 50", "look mannequin", "tick 10"));
		g.run(CFG + "mimic.stare.enabled true");
		// 25 + 14 = 39, still one short of 40.
		assertFalse(fledDuring(g, "tick 14"));
		assertTrue(fledDuring(g, "tick 1"), "the count left from before resumes at 25");
	}

	@Test
	void comingWithinTheFleeDistanceMakesItFlee() {
		Game g = sighting(dir, "45", 400);
		// The player looks away, so the stare count plays no part and only distance can start the
		// flee.
		g.run(CFG + "sightingFleeDistance 10", "look 0 300 0");
		double[] m = mimic(g);
		// len is the mimic's horizontal distance from 0, 0. Stepping back from the mimic along
		// that line by a unit vector times 14 puts the player 14 blocks off. For example, a mimic
		// at 30, 40 gives len 50 and a player at 21.6, 28.8. Locale.ROOT keeps a dot as the
		// decimal mark in the command.
		double len = Math.hypot(m[0], m[1]);
		String at14 = String.format(Locale.ROOT, "tp %.3f 64 %.3f", m[0] - m[0] / len * 14, m[1] - m[1] / len * 14);
		assertFalse(fledDuring(g, at14, "tick 20"), "14 blocks is outside the flee distance");
		String at8 = String.format(Locale.ROOT, "tp %.3f 64 %.3f", m[0] - m[0] / len * 8, m[1] - m[1] / len * 8);
		// 8 blocks is inside the 10 configured, so one tick is enough.
		assertTrue(fledDuring(g, at8, "tick 1"));
		assertTrue(mimic(g)[2] > 8, "it moves away");
	}

	@Test
	void aDistantMimicFleesTheSameWay() {
		Game g = Game.start(dir, "--seed", "46");
		// The debug mimic command spawns the mimic directly, with no spawn assertion.
		// distantMaxDistance is raised to 100 before that.
		g.run(CFG + "mannequinBehaviourEnabled false", CFG + "mimicStareTicksToFlee 30", CFG + "distantMaxDistance 100", "/unsettling debug mimic Ann");
		assertFalse(fledDuring(g, "look mannequin", "tick 29"));
		// 29 + 1 reaches the 30 configured, the same count as a sighting mimic.
		assertTrue(fledDuring(g, "tick 1"));
	}
}
