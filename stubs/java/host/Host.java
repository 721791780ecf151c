// The host start: does the mod loader's and the game's part (the real ones are not served here).
// It reads fabric.mod.json, creates the entrypoints, starts the server, joins the players and runs
// console lines from standard input until "quit" or the end of input.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.shedaniel.clothconfig2.api.ConfigScreen;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * Stands in for the loader, the game client and its server in one object. The constructor clears
 * the shared event and network registries, so each start begins empty. It then runs the
 * entrypoints and, outside menu mode, joins the players. The first player gets the client
 * connection and the operator flag when op is on, and is the one whose lines are run. A console
 * line starting with a slash goes to the server's commands as that player, and other lines are
 * host actions. After each line that is not blank, a comment or quit, the queued server and client
 * tasks are run.
 */
public final class Host {
    static {
        // The mod's log lines go to standard output with the rest.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
    }

    private final Minecraft client;
    private final MinecraftServer server;
    private final ServerPlayer typer;

    private Host(String mode, List<String> players, boolean op, Path gameDir, long seed, boolean clientMod) {
        ServerLifecycleEvents.SERVER_STARTED.clear();
        ServerTickEvents.END_SERVER_TICK.clear();
        ServerPlayConnectionEvents.DISCONNECT.clear();
        CommandRegistrationCallback.EVENT.clear();
        PayloadTypeRegistry.clearAll();
        ServerPlayNetworking.clearReceivers();
        ClientPlayNetworking.clearReceivers();
        FabricLoader.getInstance().reset(gameDir);

        // The game fills its own registries before any mod loads.
        SoundEvents.ITEM_PICKUP.location();
        client = Minecraft.start();
        for (ModInitializer m : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            m.onInitialize();
        }
        if (clientMod) {
            for (ClientModInitializer c : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                c.onInitializeClient();
            }
        }
        BuiltInRegistries.SOUND_EVENT.freeze();

        if (mode.equals("menu")) {
            server = null;
            typer = null;
            Console.print("[host] client started with no world");
            return;
        }
        server = new MinecraftServer(mode.equals("remote"), seed);
        server.start();
        if (mode.equals("singleplayer")) {
            client.setSingleplayerServer(server);
        }
        RandomSource ids = RandomSource.create(seed);
        ServerPlayer first = null;
        for (String name : players) {
            ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(new UUID(ids.nextLong(), ids.nextLong()), name),
                    ClientInformation.createDefault());
            p.setPos(0, 64, 0);
            p.setOp(first == null && op);
            p.connection = new ServerGamePacketListenerImpl(server, p, first == null ? client : null);
            server.getPlayerList().placeNewPlayer(p);
            if (first == null) {
                first = p;
                client.setConnection(new ClientPacketListener(new Connection(p.connection)));
                ClientPlayNetworking.connectAs(p);
            }
        }
        typer = first;
        Console.print("[host] " + mode + " server started; players: " + String.join(", ", players)
                + (op ? "" : " (" + players.getFirst() + " is no operator)"));
    }

    /** Starts the host with the command-line options; see the README. */
    public static Host start(String... args) {
        String mode = "singleplayer";
        List<String> players = List.of("Steve");
        boolean op = true;
        boolean clientMod = true;
        Path gameDir = Path.of("run");
        long seed = 1;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--mode" -> mode = args[++i];
                case "--players" -> players = Arrays.asList(args[++i].split(","));
                case "--not-op" -> op = false;
                case "--client-without-mod" -> clientMod = false;
                case "--game-dir" -> gameDir = Path.of(args[++i]);
                case "--seed" -> seed = Long.parseLong(args[++i]);
                default -> throw new IllegalArgumentException("unknown option: " + args[i]);
            }
        }
        if (!List.of("singleplayer", "remote", "menu").contains(mode)) {
            throw new IllegalArgumentException("unknown mode: " + mode);
        }
        return new Host(mode, players, op, gameDir, seed, clientMod);
    }

    public static void main(String[] args) throws Exception {
        Host host = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.run(line)) {
            // Each line runs in turn.
        }
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return typer; }

    public Minecraft client() { return client; }

    /** Runs one console line; false once the game has stopped or on quit. */
    public boolean run(String line) {
        String[] a = line.strip().split("\\s+");
        try {
            if (line.isBlank() || line.startsWith("#")) {
                return client.isRunning();
            }
            if (a[0].equals("quit")) {
                return false;
            }
            if (a[0].startsWith("/")) {
                requireWorld();
                server.getCommands().performCommand(source(), line.trim().substring(1));
            } else {
                runHostLine(a, line.stripLeading());
            }
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
            Console.print("[host] " + (e.getMessage() != null ? e.getMessage() : "bad line: " + line));
        }
        settle();
        if (!client.isRunning()) {
            Console.print("[host] game stopped");
        }
        return client.isRunning();
    }

    /** Runs the tasks queued on the server and the client since the last tick. */
    private void settle() {
        if (server != null) {
            server.runTasks();
        }
        client.runTasks();
    }

    private void requireWorld() {
        if (server == null) {
            throw new IllegalStateException("no world in menu mode");
        }
        if (!server.getPlayerList().getPlayers().contains(typer)) {
            throw new IllegalStateException(typer.getName().getString() + " is not connected");
        }
    }

    private CommandSourceStack source() {
        return typer.createCommandSourceStack();
    }

    private void runHostLine(String[] a, String raw) {
        String line = raw.strip();
        switch (a[0]) {
            case "tick" -> {
                requireWorld();
                int n = Integer.parseInt(a[1]);
                for (int i = 0; i < n && client.isRunning(); i++) {
                    server.tickServer();
                    client.runTasks();
                }
            }
            case "suggest" -> {
                requireWorld();
                // The text after the last space is what is being typed, so a trailing space counts.
                String typed = raw.substring("suggest".length()).stripLeading().replaceFirst("^/", "");
                CommandDispatcher<CommandSourceStack> d = server.getCommands().getDispatcher();
                List<String> out = new ArrayList<>();
                for (Suggestion s : d.getCompletionSuggestions(d.parse(typed, source())).join().getList()) {
                    out.add(s.getText());
                }
                Console.print("[suggest] " + String.join(", ", out));
            }
            case "tp" -> {
                requireWorld();
                typer.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            }
            case "look" -> {
                requireWorld();
                lookAt(a[1].equals("mannequin") ? nearestMannequinEyes()
                        : new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            }
            case "setblock" -> {
                requireWorld();
                setBlock(pos(a, 1), block(a[4]));
            }
            case "fill" -> {
                requireWorld();
                BlockPos from = pos(a, 1);
                BlockPos to = pos(a, 4);
                Block block = block(a[7]);
                int[] n = {0};
                Console.muted(() -> {
                    // This has no volume limit and places each position through setBlock one by
                    // one, unlike the game's fill command, which refuses areas over its block
                    // limit.
                    for (BlockPos p : BlockPos.betweenClosed(from, to)) {
                        setBlock(p, block);
                        n[0]++;
                    }
                });
                Console.print("[host] filled " + n[0] + " blocks with " + block);
            }
            case "summon" -> {
                requireWorld();
                EntityType<?> type = EntityTypes.BY_NAME.get(a[1]);
                if (type == null) {
                    throw new IllegalArgumentException("unknown entity: " + a[1] + " (known: " + EntityTypes.BY_NAME.keySet() + ")");
                }
                Entity e = type.create(server.overworld(), EntitySpawnReason.COMMAND);
                e.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                if (a.length > 5 && a[5].equals("tame") && e instanceof TamableAnimal t) {
                    t.setTame(true);
                }
                server.overworld().addFreshEntity(e);
            }
            case "weather" -> {
                requireWorld();
                server.overworld().setWeather(!a[1].equals("clear"), a[1].equals("thunder"));
                Console.print("[host] weather " + a[1]);
            }
            case "time" -> {
                requireWorld();
                server.overworld().setDayTime(Long.parseLong(a[1]));
                Console.print("[host] time " + a[1]);
            }
            case "entities" -> {
                requireWorld();
                for (Entity e : server.overworld().getAllEntities()) {
                    Console.print(String.format(Locale.ROOT, "[entity] %s dist %.1f", e.describe(), e.distanceTo(typer)));
                }
            }
            case "leave" -> {
                requireWorld();
                ServerPlayer p = server.getPlayerList().getPlayerByName(a[1]);
                if (p == null) {
                    throw new IllegalArgumentException("no player " + a[1]);
                }
                p.connection.disconnect(Component.literal("Disconnected"));
            }
            case "modmenu" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    client.setScreen(api.getModConfigScreenFactory().create(client.screen));
                }
            }
            case "screen" -> screenLine(a, line);
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    private void screenLine(String[] a, String line) {
        Screen screen = client.screen;
        if (screen == null) {
            Console.print("[screen] none");
            return;
        }
        if (a.length == 1) {
            screen.describe().forEach(l -> Console.print("[screen] " + l));
            return;
        }
        if (!(screen instanceof ConfigScreen cs)) {
            throw new IllegalStateException("this screen has no entries");
        }
        switch (a[1]) {
            case "set" -> {
                int n = Integer.parseInt(a[2]);
                String rest = line.split("\\s+", 4).length > 3 ? line.split("\\s+", 4)[3] : "";
                String err = cs.set(n, rest);
                Console.print("[screen] " + (err != null ? err : "entry " + n + " = " + rest));
            }
            case "save" -> {
                String err = cs.save();
                if (err != null) {
                    Console.print("[screen] " + err);
                } else {
                    Console.print("[screen] saved");
                    client.setScreen(cs.getParentScreen());
                }
            }
            case "close" -> client.setScreen(cs.getParentScreen());
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static Block block(String name) {
        Block b = Blocks.BY_NAME.get(name);
        if (b == null) {
            throw new IllegalArgumentException("unknown block: " + name + " (known: " + Blocks.BY_NAME.keySet() + ")");
        }
        return b;
    }

    /** A door is placed as its two halves, as the game places one. */
    private void setBlock(BlockPos pos, Block block) {
        ServerLevel level = server.overworld();
        level.setBlock(pos, block.defaultBlockState(), 3);
        if (block instanceof DoorBlock) {
            level.setBlock(pos.above(), block.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    private Vec3 nearestMannequinEyes() {
        Mannequin best = null;
        for (Entity e : server.overworld().getAllEntities()) {
            if (e instanceof Mannequin m && (best == null || m.distanceToSqr(typer) < best.distanceToSqr(typer))) {
                best = m;
            }
        }
        if (best == null) {
            throw new IllegalStateException("no mannequin");
        }
        return best.getEyePosition(1.0f);
    }

    private void lookAt(Vec3 target) {
        Vec3 d = target.subtract(typer.getEyePosition(1.0f));
        double len = d.length();
        if (len < 1.0E-3) {
            return;
        }
        // The yaw is not wrapped into the range -180 to 180 here, unlike the game's own look-at,
        // which wraps both angles.
        typer.setYRot((float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0f);
        typer.setXRot((float) (-Math.asin(d.y / len) * 57.2957763671875));
    }
}
