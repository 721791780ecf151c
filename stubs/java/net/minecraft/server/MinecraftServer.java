// Stand-in for the game's server; the real game is not served here.
// A tick counter, the player list, one flat overworld and a task queue.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final boolean dedicated;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Commands commands;
    private int tickCount;

    public MinecraftServer(boolean dedicated, long seed) {
        this.dedicated = dedicated;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, RandomSource.create(seed));
    }

    /** Registers the commands through the loader's callback, then fires server-started. */
    public void start() {
        commands = new Commands(dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public Commands getCommands() { return commands; }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return overworld; }

    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public int getTickCount() { return tickCount; }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the clock moves, the end-of-tick listeners run, then the queued tasks. */
    public void tickServer() {
        tickCount++;
        overworld.setDayTime(overworld.getOverworldClockTime() + 1);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }

    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            r.run();
        }
    }
}
