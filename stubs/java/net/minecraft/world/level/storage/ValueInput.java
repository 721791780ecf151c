// Stand-in for the game's saved-data reader; the real game is not served here.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.util.ProblemReporter;

public interface ValueInput {
    Optional<String> getString(String key);

    ProblemReporter problemReporter();
}
