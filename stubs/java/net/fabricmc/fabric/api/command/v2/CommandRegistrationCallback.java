// Stand-in for the loader API's command registration callback; the real one is not served here.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT =
            new Event<>(list -> (d, c, s) -> list.forEach(l -> l.register(d, c, s)));

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context,
                  Commands.CommandSelection selection);
}
