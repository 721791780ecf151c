// Stand-in for the command library (com.mojang.brigadier); the real one is not served here.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, null);
    }
}
