// Stand-in for the command library (com.mojang.brigadier); the real one is not served here.
// Holds the command tree; parses, executes and suggests by walking it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Parses by a recursive walk that keeps the deepest, longest match, and runs a command only when
 * the whole non-empty input was consumed; unlike the library's dispatcher, it has no redirects,
 * forks or result callbacks.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String input, S source) {
        Walk<S> w = walk(root, 0, new LinkedHashMap<>(), source, input, false);
        return new ParseResults<>(input, source, new CommandContext<>(source, input, w.args()), w.node(), w.end(),
                w.error());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.getInput();
        if (!input.isEmpty() && parse.getCursor() == input.length() && parse.getNode().getCommand() != null) {
            return parse.getNode().getCommand().run(parse.getContext());
        }
        if (parse.getError() != null) {
            throw parse.getError();
        }
        // This message belongs to the stub; the library throws its built-in unknown-command or
        // unknown-argument errors instead.
        throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        S source = parse.getSource();
        // Walk the complete words only; what follows the node reached is being typed.
        Walk<S> w = walk(root, 0, new LinkedHashMap<>(), source, input, true);
        int start = w.node() == root ? 0 : w.end() + 1;
        String typed = input.substring(start);
        CommandContext<S> context = new CommandContext<>(source, input, w.args());
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        for (CommandNode<S> child : w.node().getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S>) {
                // Matching here is case-sensitive, unlike the library, which compares in lower
                // case.
                if (child.getName().startsWith(typed)) {
                    parts.add(CompletableFuture.completedFuture(new Suggestions(List.of(new Suggestion(child.getName())))));
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    parts.add(provider.getSuggestions(context, new SuggestionsBuilder(input, start)));
                } catch (CommandSyntaxException e) {
                    // An argument that cannot suggest contributes nothing.
                }
            }
        }
        return CompletableFuture.allOf(parts.toArray(new CompletableFuture<?>[0])).handle((ignored, failure) -> {
            Set<String> texts = new LinkedHashSet<>();
            for (CompletableFuture<Suggestions> part : parts) {
                if (!part.isCompletedExceptionally()) {
                    for (Suggestion s : part.join().getList()) {
                        texts.add(s.getText());
                    }
                }
            }
            // Suggestions stay in first-seen order here; the library sorts merged suggestions
            // without regard to case.
            return new Suggestions(texts.stream().map(Suggestion::new).toList());
        });
    }

    private record Walk<S>(CommandNode<S> node, int end, Map<String, Object> args, CommandSyntaxException error) {
    }

    // Matches children of node against the input after position end (a space, or 0 at the root).
    // Without suggest mode the walk goes as far as it can; in suggest mode a match that reaches
    // the end of the input is not entered, since that text is still being typed.
    private Walk<S> walk(CommandNode<S> node, int end, Map<String, Object> args, S source, String input,
                         boolean suggest) {
        Walk<S> best = new Walk<>(node, end, args, null);
        if (end == input.length()) {
            return best;
        }
        int next = node == root ? 0 : end + 1;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(next);
            Map<String, Object> childArgs = args;
            if (child instanceof LiteralCommandNode<S>) {
                if (!reader.readUnquotedString().equals(child.getName())) {
                    continue;
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                Object value;
                try {
                    value = argument.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                    continue;
                }
                childArgs = new LinkedHashMap<>(args);
                childArgs.put(child.getName(), value);
            } else {
                continue;
            }
            int e = reader.getCursor();
            boolean atEnd = e >= input.length();
            if (e <= next || (atEnd ? suggest : input.charAt(e) != ' ')) {
                continue;
            }
            Walk<S> w = walk(child, e, childArgs, source, input, suggest);
            if (w.end() == input.length()) {
                return w;
            }
            if (w.end() > best.end()) {
                best = w;
            }
        }
        if (best.node() == node && error != null) {
            best = new Walk<>(node, end, args, error);
        }
        return best;
    }
}
