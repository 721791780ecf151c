// Part of the host start, a stand-in for the game's screen and log; the real game is not served here.
// Every line the game shows is printed here with its tag, and kept so that tests can read it.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Console {
    private static final List<String> LINES = new ArrayList<>();
    private static boolean muted;

    private Console() {}

    public static synchronized void print(String line) {
        if (muted) {
            return;
        }
        LINES.add(line);
        System.out.println(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    /** Runs the action without printing its lines. */
    public static synchronized void muted(Runnable action) {
        muted = true;
        try {
            action.run();
        } finally {
            muted = false;
        }
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
