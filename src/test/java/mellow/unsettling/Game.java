package mellow.unsettling;

import host.Console;
import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Starts the host as a user would, in its own game folder, and reads back what it printed. */
final class Game {
	final Host host;

	private Game(Host host) {
		this.host = host;
	}

	/** Options as on the command line; the game folder is added. */
	static Game start(Path gameDir, String... options) {
		Console.clear();
		List<String> args = new ArrayList<>(List.of("--game-dir", gameDir.toString()));
		args.addAll(List.of(options));
		return new Game(Host.start(args.toArray(String[]::new)));
	}

	/** Runs the console lines and returns the lines they printed. */
	List<String> run(String... lines) {
		int from = Console.lines().size();
		for (String line : lines) {
			host.run(line);
		}
		List<String> all = Console.lines();
		return new ArrayList<>(all.subList(from, all.size()));
	}

	/** Everything printed since the start. */
	List<String> output() {
		return Console.lines();
	}
}
