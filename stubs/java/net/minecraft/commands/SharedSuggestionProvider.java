// Stand-in for the game's suggestion helper; the real game is not served here.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts with what is typed, ignoring case. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String c : candidates) {
            if (c.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(c);
            }
        }
        return builder.buildFuture();
    }
}
