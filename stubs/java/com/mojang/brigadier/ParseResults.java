// Stand-in for the command library (com.mojang.brigadier); the real one is not served here.
// The outcome of parsing an input: how far it got, the node reached, the arguments and any error.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final String input;
    private final S source;
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final int cursor;
    private final CommandSyntaxException error;

    ParseResults(String input, S source, CommandContext<S> context, CommandNode<S> node, int cursor,
                 CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.context = context;
        this.node = node;
        this.cursor = cursor;
        this.error = error;
    }

    public String getInput() { return input; }

    public S getSource() { return source; }

    public CommandContext<S> getContext() { return context; }

    // The deepest node matched (the root if nothing matched).
    public CommandNode<S> getNode() { return node; }

    // End of the consumed input; equals getInput().length() when everything was parsed.
    public int getCursor() { return cursor; }

    // The syntax error raised by an argument where parsing stopped, or null.
    public CommandSyntaxException getError() { return error; }
}
