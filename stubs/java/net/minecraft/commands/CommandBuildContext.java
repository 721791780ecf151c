// Stand-in for the game's command build context; the real game is not served here.
package net.minecraft.commands;

public final class CommandBuildContext {
    public static final CommandBuildContext INSTANCE = new CommandBuildContext();

    private CommandBuildContext() {}
}
