package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Reading the host's printed lines for the *JobsTest classes. */
final class JobLines {
	private JobLines() {}

	/** Starts a game with its own seed, then the other options. */
	static Game start(Path dir, int seed, String... options) {
		List<String> args = new ArrayList<>(List.of("--seed", String.valueOf(seed)));
		args.addAll(List.of(options));
		return Game.start(dir, args.toArray(String[]::new));
	}

	static long count(List<String> out, String part) {
		return out.stream().filter(l -> l.contains(part)).count();
	}

	static String line(List<String> out, String part) {
		return out.stream().filter(l -> l.contains(part)).findFirst()
			.orElseGet(() -> fail("no line with '" + part + "' in " + out));
	}

	/** The number printed after key, e.g. "dist ", "yaw ", "volume ". */
	static double num(String line, String key) {
		int i = line.lastIndexOf(key) + key.length();
		return Double.parseDouble(line.substring(i).split(" ")[0]);
	}

	/** x, y, z printed after " at ". */
	static double[] at(String line) {
		String[] p = line.substring(line.indexOf(" at ") + 4).split(" ");
		return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2])};
	}

	/** The `entities` line of the only mannequin. */
	static String mannequin(Game g) {
		return line(g.run("entities"), "[entity] mannequin");
	}

	/** Degrees between the entity's yaw and the yaw that faces the point (px, pz). */
	static double yawOff(String entityLine, double px, double pz) {
		double[] p = at(entityLine);
		double want = Math.toDegrees(Math.atan2(pz - p[2], px - p[0])) - 90;
		return Math.abs(((num(entityLine, "yaw ") - want) % 360 + 540) % 360 - 180);
	}

	/** What the action printed to standard output, log lines included. */
	static String stdout(Runnable action) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}
}
