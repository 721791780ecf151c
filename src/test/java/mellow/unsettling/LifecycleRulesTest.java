/*
 * Checks the cleanup rules: the master switch, a server that starts disabled, and a player who
 * leaves. Each test starts a seeded game, runs debug or config commands, and compares the lines
 * printed over later ticks. any tests output for a part, entity finds the first entities line with
 * a prefix or null, and id takes the third word of a spawn line. The last test calls
 * WatchScheduler.schedule directly on the host's server to check that a running job may schedule
 * the next one.
 */
package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The master switch's clear-once rule, the fake-join restart, a disabled start, and a leaving player's cleanup. */
class LifecycleRulesTest {
	private static final String CFG = "/unsettling_config set ";

	@TempDir
	Path dir;

	private static boolean any(List<String> out, String part) {
		return out.stream().anyMatch(l -> l.contains(part));
	}

	private static String entity(Game g, String startsWith) {
		return g.run("entities").stream().filter(l -> l.startsWith(startsWith)).findFirst().orElse(null);
	}

	/**
	 * A spawn line reads "[spawn] mannequin <id> ...", so the third word is the id.
	 */
	private static String id(String spawnLine) {
		return spawnLine.split(" ")[2];
	}

	@Test
	void switchingOffClearsOnceAndClearedJobsAndGhostsNeverComeBack() {
		Game g = Game.start(dir, "--seed", "51");
		// A ghost waits to leave, a mannequin is out, and footsteps are scheduled, all before the
		// switch.
		g.run("/unsettling debug join_message", "/unsettling debug sighting", "/unsettling debug footsteps");
		// The clear happens on the first tick after the switch: the ghost leaves and the mannequin
		// is discarded.
		List<String> out = g.run(CFG + "mod.enabled false", "tick 1");
		assertTrue(any(out, " left the game.") && any(out, "[discard] mannequin "), out.toString());

		// Entities made after that clear are kept, since the clear runs once per switch and not on
		// every tick.
		g.run("summon mannequin 5 64 5", "summon cow 3 64 3");
		assertTrue(g.run("tick 100").isEmpty(), "cleared once only");
		assertNotNull(entity(g, "[entity] mannequin"));

		// Dropped, not paused: nothing left over runs once the mod is back on.
		out = g.run(CFG + "mod.enabled true", "tick 3700");
		assertFalse(any(out, ".step"), "footsteps scheduled before the switch: " + out);
		assertFalse(any(out, " left the game."), "the ghost already left: " + out);
		assertFalse(any(out, "[discard]"), out.toString());
	}

	@Test
	void switchingBackOnRestartsTheFakeJoinTimer() {
		Game g = Game.start(dir, "--seed", "52");
		g.run(CFG + "fakeJoinTabEventsMinTicks 600", CFG + "fakeJoinTabEventsMaxTicks 700");
		// The min and max are both set, but the max reads back as 60,600 rather than the 700
		// entered.
		assertEquals(List.of("[chat Steve] watch: fakejointabeventsmaxticks = 60600"), g.run("/unsettling_config get fakeJoinTabEventsMaxTicks"));
		g.run(CFG + "mod.enabled false", "tick 1");
		assertFalse(any(g.run("tick 70000"), " joined the game."), "nothing runs while off");
		g.run(CFG + "mod.enabled true");
		// 590 ticks is under the 600-tick minimum, so no join may happen yet.
		assertFalse(any(g.run("tick 590"), " joined the game."), "a fresh wait of at least 600 ticks");
		// 590 + 60,100 = 60,690 ticks since switching on, past the stored max of 60,600.
		assertTrue(any(g.run("tick 60100"), " joined the game."), "the timer was rescheduled from the new settings");
	}

	@Test
	void aServerThatStartsDisabledClearsOnceAtStart() throws Exception {
		// Leftovers of an earlier server in this JVM: due footsteps and a ghost waiting to leave.
		Game a = Game.start(dir.resolve("a"), "--seed", "53");
		a.run("/unsettling debug footsteps", "/unsettling debug join_message");

		Files.createDirectories(dir.resolve("b/config"));
		// Game b starts with the mod off, so it has no on-to-off switch to react to.
		Files.writeString(dir.resolve("b/config/watch.json"), "{\"configVersion\":13, \"modEnabled\":false}");
		Game b = Game.start(dir.resolve("b"), "--seed", "54");
		b.run("summon mannequin 5 64 5");
		assertTrue(b.run("tick 5").isEmpty(), "the first ticks see no transition and clear nothing");
		assertNotNull(entity(b, "[entity] mannequin"));

		b.run(CFG + "mod.enabled true");
		// 4000 ticks is longer than the ghost's 3600-tick stay, so anything left over from game a
		// would have printed by now.
		List<String> out = b.run("tick 4000");
		assertFalse(any(out, ".step"), "the earlier server's jobs were cleared at start: " + out);
		assertFalse(any(out, " left the game."), "the earlier server's ghost was cleared at start: " + out);
	}

	@Test
	void aLeavingPlayersCrashMimicAndFrozenMobsAreClearedAndNoOneElses() {
		Game g = Game.start(dir, "--seed", "55", "--players", "Steve,Alex");
		String steves = id(g.run("/unsettling debug crash_mimic").get(0));
		String alexs = id(g.run("/unsettling play crash_mimic Alex").get(0));
		// Alex stares at the cow near the origin. Steve then moves to x 300, freezes the second
		// cow with his own stare, and comes back, leaving two frozen cows.
		g.run("summon cow 3 64 3", "/unsettling play mob_stare Alex", "tp 300 64 0", "summon cow 303 64 0", "/unsettling debug mob_stare", "tp 0 64 0");
		assertEquals(2, g.run("entities").stream().filter(l -> l.startsWith("[entity] cow") && l.contains(" NoAI ")).count());

		List<String> out = g.run("leave Alex");
		assertTrue(out.contains("[client] Alex disconnected: Disconnected"), out.toString());
		// Only Alex's crash mimic is discarded, and no line names Steve's.
		assertTrue(any(out, "[discard] mannequin " + alexs), out.toString());
		assertFalse(any(out, steves), out.toString());
		List<String> cows = g.run("entities").stream().filter(l -> l.startsWith("[entity] cow")).toList();
		// The test relies on entities listing the cows in summon order, so the first is Alex's cow
		// at 3 64 3.
		assertFalse(cows.get(0).contains("NoAI"), "Alex's frozen cow has its AI back: " + cows);
		assertTrue(cows.get(1).contains(" NoAI "), "Steve's frozen cow stays frozen: " + cows);

		assertFalse(any(g.run("tick 10"), "[discard]"));
		assertNotNull(entity(g, "[entity] mannequin " + steves));
	}

	@Test
	void aScheduledJobMayScheduleTheNextOne() {
		Game g = Game.start(dir, "--seed", "56");
		MinecraftServer server = g.host.server();
		List<String> ran = new ArrayList<>();
		// The inner schedule runs from inside the outer job's run, one tick later, so three ticks
		// are enough for both to run and "next" appears exactly once.
		WatchScheduler.schedule(server, 1, () -> WatchScheduler.schedule(server, 1, () -> ran.add("next")));
		g.run("tick 3");
		assertEquals(List.of("next"), ran);
	}
}
