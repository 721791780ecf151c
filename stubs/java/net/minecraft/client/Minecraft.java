// Stand-in for the game client; the real game is not served here.
// One instance with its singleplayer server or a connection, a task queue run between ticks, and
// the current screen; nothing is drawn.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import host.Console;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer singleplayerServer;
    private ClientPacketListener connection;
    private boolean running = true;

    public static Minecraft getInstance() { return instance; }

    /** A new game client; it becomes the one getInstance returns. */
    public static Minecraft start() {
        instance = new Minecraft();
        return instance;
    }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }

    public ClientPacketListener getConnection() { return connection; }

    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public boolean isRunning() { return running; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        Console.print(screen == null ? "[screen] closed" : "[screen] opened: " + screen.getTitle().getString());
    }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; an Error thrown by one crashes the game. */
    public void runTasks() {
        Runnable r;
        while (running && (r = tasks.poll()) != null) {
            try {
                r.run();
            } catch (Error e) {
                Console.print("[client] crashed: " + e.getMessage());
                running = false;
            }
        }
    }

    /** The connection ended. */
    public void onDisconnected() {
        connection = null;
    }
}
