// Stand-in for the game's load-problem reporter; the real game is not served here.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public interface ProblemReporter {
    void report(String problem);

    /** Names what is being loaded, for the problem lines. */
    record PathElement(String name) {}

    /** Collects problems while open and logs them when closed. */
    final class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final PathElement path;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(PathElement path, Logger logger) {
            this.path = path;
            this.logger = logger;
        }

        @Override
        public void report(String problem) {
            problems.add(problem);
        }

        @Override
        public void close() {
            for (String p : problems) {
                logger.warn("{}: {}", path.name(), p);
            }
        }
    }
}
