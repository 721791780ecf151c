/*
 * Runs a game in remote mode, sets screen entry 1 to false and saves. The assertions treat that
 * entry as the mod switch. The operator test expects the packet, saved and closed lines in that
 * order, mimics discarded on the next tick, scare commands refused and the file written with the
 * mod off. The other test captures standard output to find the refusal warning, then checks that
 * the live config object is unchanged and is still the same instance.
 */
package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A remote screen save switching the mod off: live on the server for an operator, refused for anyone else. */
class NetworkingRulesTest {
	private static final String SENT = "[packet server] watch:apply_config from Steve";

	@TempDir
	Path dir;

	/**
	 * True when any output line contains part anywhere in it.
	 */
	private static boolean any(List<String> out, String part) {
		return out.stream().anyMatch(l -> l.contains(part));
	}

	@Test
	void anOperatorsSaveTakesEffectOnTheServerAtOnce() throws Exception {
		Game g = Game.start(dir, "--mode", "remote", "--seed", "61");
		g.run("/unsettling debug sighting", "/unsettling_config_open", "screen set 1 false");
		// Exact list equality, so both the order and the number of lines matter.
		assertEquals(List.of(SENT, "[screen] saved", "[screen] closed"), g.run("screen save"));
		// The server acts on the change during the next tick, which is why one tick runs before
		// the discard is checked.
		assertTrue(any(g.run("tick 1"), "[discard] mannequin "), "switched off on the server: its mimics are cleared");
		assertEquals(List.of("[error Steve] watch: disabled (enable in /unsettling_config)."), g.run("/unsettling debug scare"));
		assertTrue(Files.readString(dir.resolve("config/watch.json")).contains("\"modEnabled\": false,"));
	}

	@Test
	void aNonOperatorsSaveIsRefusedWithAWarningAndTheModKeepsRunning() throws Exception {
		Game g = Game.start(dir, "--mode", "remote", "--not-op", "--seed", "62");
		// Captured before the save so that assertSame can prove no new instance replaced it.
		WatchConfig live = WatchConfig.get();
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		List<String> out;
		try {
			// The refusal goes to the log on standard output, not into the lines run returns. The
			// stream flushes on each write, and the finally block restores the console even if run
			// throws.
			System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
			out = g.run("modmenu", "screen set 1 false", "screen set 25 500", "screen save");
		} finally {
			System.setOut(console);
		}
		assertTrue(out.contains(SENT), out.toString());
		assertTrue(log.toString(StandardCharsets.UTF_8).contains("WARN WatchNetworking - Refused config from Steve: not an operator."), log.toString());
		assertTrue(live.modEnabled, "still enabled");
		assertSame(live, WatchConfig.get());
		// The refused save left this timing at 24,000, the value it had before.
		assertEquals(24_000, live.distantRollEveryTicks);
	}
}
