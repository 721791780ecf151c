/*
 * Registers the operator-only `/unsettling`, `/unsettling_config` and `/unsettling_config_open`
 * commands with Brigadier. Operators can trigger single effects on themselves or on another
 * player, and can read or change the server-side WatchConfig. The static initializer fills three
 * lookup tables before any command runs: PLAY_FEATURES maps feature words to effect methods,
 * CONFIG_FIELDS maps lower-case keys and dotted aliases to text get/set adapters, and LIST_FIELDS
 * maps list keys to the config's live lists. Config handlers look keys up in these tables, parse
 * the text through the adapters, call clampAll and save, then reply. Effect runs are wrapped in a
 * WatchDebug push/pop pair.
 */
package mellow.unsettling;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import mellow.unsettling.net.WatchOpenConfigPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class WatchCommands {
	/**
	 * Feature words accepted by `/unsettling play`; the LinkedHashMap keeps insertion order, which
	 * is the order tab completion offers. It holds fewer entries than the debug literals: bed,
	 * load_flash, open_door, mimic, help and clear_mimics have no entry, so play rejects those
	 * words.
	 */
	private static final Map<String, Consumer<ServerPlayer>> PLAY_FEATURES = new LinkedHashMap<>();
	/**
	 * Every key that get and set accept, stored lower-case, both canonical field names and dotted
	 * aliases. An alias maps to the same adapter object as its target, so get or set through
	 * either name reaches one config field. Insertion order sets the order of the key suggestions.
	 */
	private static final Map<String, ConfigField> CONFIG_FIELDS = new LinkedHashMap<>();
	/**
	 * Keys usable with list_add and list_remove, each mapped to a getter that returns the config's
	 * own mutable list. As a HashMap it gives suggestions in no defined order.
	 */
	private static final Map<String, Function<WatchConfig, List<String>>> LIST_FIELDS = new HashMap<>();
	/**
	 * Plain text that `/unsettling_config list` prints; the entries are not checked against
	 * CONFIG_FIELDS.
	 */
	private static final List<String> FRIENDLY_KEYS = new ArrayList<>();
	/**
	 * Thrown when play receives a feature word missing from PLAY_FEATURES, so Brigadier reports it
	 * to the sender as a command error.
	 */
	private static final SimpleCommandExceptionType UNKNOWN_FEATURE = new SimpleCommandExceptionType(Component.literal("watch: unknown feature."));

	static {
		// Each entry is a method reference taking the target player, invoked later by the play
		// handler with the resolved player.
		PLAY_FEATURES.put("sighting", WatchEffects::sightings);
		PLAY_FEATURES.put("scare", WatchEffects::scare);
		PLAY_FEATURES.put("crash_mimic", CrashMimicTracker::forceStartNow);
		PLAY_FEATURES.put("wolves_growl", WatchEffects::wolves);
		PLAY_FEATURES.put("cave_sound", WatchEffects::entrance);
		PLAY_FEATURES.put("subtitles", WatchEffects::captions);
		PLAY_FEATURES.put("tunnel", WatchEffects::miner);
		PLAY_FEATURES.put("footsteps", WatchEffects::steps);
		PLAY_FEATURES.put("mimic_flee", WatchEffects::distantChase);
		PLAY_FEATURES.put("chat_message", WatchEffects::rareChatTest);
		PLAY_FEATURES.put("break_place_sound", WatchEffects::blockWorkTest);
		PLAY_FEATURES.put("break_sound", WatchEffects::breakSoundTest);
		PLAY_FEATURES.put("place_sound", WatchEffects::placeSoundTest);
		PLAY_FEATURES.put("pickup_sound", WatchEffects::pickupSoundTest);
		PLAY_FEATURES.put("light_flicker", LightFlickerEffect::runOnce);
		PLAY_FEATURES.put("join_message", WatchEffects::fakeJoin);
		PLAY_FEATURES.put("mob_stare", WatchEffects::mobStareFreeze);
		// Field registration must come before the aliases, because addAlias looks its target up in
		// CONFIG_FIELDS and LIST_FIELDS and silently registers nothing when the target is not
		// there yet.
		registerConfigFields();
		registerFriendlyAliases();
	}

	/**
	 * Built once at class load as fixed text; it is not derived from the literals registered in
	 * register, so a new debug literal needs its own line here.
	 */
	private static final String DEBUG_HELP = String.join("\n",
		"/unsettling debug <cmd> — players only",
		"help",
		"clear_mimics",
		"sighting",
		"scare",
		"crash_mimic — spawns the slow crash mimic sequence",
		"wolves_growl",
		"cave_sound",
		"subtitles",
		"tunnel",
		"footsteps",
		"open_door",
		"open_door force",
		"mimic",
		"mimic <name>",
		"mimic_flee",
		"chat_message",
		"bed — rare “no bed” message (one player)",
		"load_flash — rare brief loading flash (one player)",
		"break_place_sound",
		"break_sound",
		"place_sound",
		"pickup_sound",
		"light_flicker — very brief nearby lights out (no sounds/drops)",
		"join_message — fake “X joined the game” chat line",
		"mob_stare — nearby mobs freeze and face you (1-3 s)",
		"",
		"/unsettling play <feature> <player> — run on someone else",
		"/unsettling_config help — configure on server (OP)"
	);

	/**
	 * Only static members; no instances are made.
	 */
	private WatchCommands() {
	}

	/**
	 * Builds the debug and play subtrees first and attaches both under one `unsettling` root, then
	 * registers the config root with its subcommands, then the separate GUI opener. The ctx and
	 * selection parameters are not read in this method.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx, Commands.CommandSelection selection) {
		LiteralArgumentBuilder<CommandSourceStack> debug = Commands.literal("debug");
		LiteralArgumentBuilder<CommandSourceStack> play = Commands.literal("play");

		// help bypasses runPlayer, so it works from the console and while the mod is disabled.
		debug.then(Commands.literal("help").executes(c -> {
			c.getSource().sendSuccess(() -> Component.literal(DEBUG_HELP), false);
			return 1;
		}));

		// clear_mimics acts on the whole server rather than a player and skips the modEnabled
		// check, so it also runs from the console.
		debug.then(Commands.literal("clear_mimics").executes(c -> {
			WatchEffects.clearManagedEntities(c.getSource().getServer());
			c.getSource().sendSuccess(() -> Component.literal("watch: cleared."), false);
			return 1;
		}));

		// literalRun routes each effect through runPlayer: executing player only, mod must be
		// enabled, and the debug flag is pushed for the call.
		debug.then(literalRun("sighting", WatchEffects::sightings));
		debug.then(literalRun("scare", WatchEffects::scare));
		debug.then(literalRun("crash_mimic", CrashMimicTracker::forceStartNow));
		debug.then(literalRun("wolves_growl", WatchEffects::wolves));
		debug.then(literalRun("cave_sound", WatchEffects::entrance));
		debug.then(literalRun("subtitles", WatchEffects::captions));
		debug.then(literalRun("tunnel", WatchEffects::miner));
		debug.then(literalRun("footsteps", WatchEffects::steps));

		// The bare literal passes false to WatchEffects.doors; the nested force literal passes
		// true.
		debug.then(Commands.literal("open_door")
			.executes(c -> runPlayer(c, sp -> WatchEffects.doors(sp, false)))
			.then(Commands.literal("force").executes(c -> runPlayer(c, sp -> WatchEffects.doors(sp, true)))));

		// Bare mimic passes the name "random"; with a word argument the word is passed to
		// WatchEffects.distant unchanged, so names outside the suggestions go through as well.
		debug.then(Commands.literal("mimic")
			.executes(c -> runPlayer(c, sp -> WatchEffects.distant(sp, "random")))
			.then(Commands.argument("name", StringArgumentType.word())
				.suggests((suggestCtx, builder) -> {
					// Copying the config list before addFirst keeps "random" out of the stored
					// mimicNames, which the suggestion would otherwise change on every tab press.
					List<String> opts = new ArrayList<>(WatchConfig.get().mimicNames);
					opts.addFirst("random");
					return SharedSuggestionProvider.suggest(opts, builder);
				})
				.executes(c -> runPlayer(c, sp -> {
					String n = StringArgumentType.getString(c, "name");
					WatchEffects.distant(sp, n);
				}))));

		debug.then(Commands.literal("mimic_flee").executes(c -> runPlayer(c, WatchEffects::distantChase)));

		debug.then(literalRun("chat_message", WatchEffects::rareChatTest));
		debug.then(literalRun("bed", WatchEffects::rareBedTest));
		debug.then(literalRun("load_flash", WatchEffects::rareLoadFlashTest));
		debug.then(literalRun("break_place_sound", WatchEffects::blockWorkTest));
		debug.then(literalRun("break_sound", WatchEffects::breakSoundTest));
		debug.then(literalRun("place_sound", WatchEffects::placeSoundTest));
		debug.then(literalRun("pickup_sound", WatchEffects::pickupSoundTest));
		debug.then(literalRun("light_flicker", LightFlickerEffect::runOnce));
		debug.then(literalRun("join_message", WatchEffects::fakeJoin));
		debug.then(literalRun("mob_stare", WatchEffects::mobStareFreeze));

		// Unlike debug, play takes an explicit target player, so it can run from the console. The
		// feature is looked up only at execution, so any single word parses and unknown words fail
		// later.
		play.then(Commands.argument("feature", StringArgumentType.word())
			.suggests((suggestCtx, builder) -> SharedSuggestionProvider.suggest(PLAY_FEATURES.keySet(), builder))
			.then(Commands.argument("player", EntityArgument.player())
				.executes(c -> {
					// Checked before the feature lookup, so while disabled even an unknown feature
					// word gets the disabled message.
					if (!WatchConfig.get().modEnabled) {
						c.getSource().sendFailure(Component.literal("watch: disabled (enable in /unsettling_config)."));
						return 0;
					}
					String feature = StringArgumentType.getString(c, "feature");
					Consumer<ServerPlayer> action = PLAY_FEATURES.get(feature);
					if (action == null) {
						// Thrown rather than sent as a failure, so Brigadier delivers it as a
						// command error and the reply below is skipped.
						throw UNKNOWN_FEATURE.create();
					}
					// Resolves the player argument or selector; when it matches no single player,
					// getPlayer throws a command error before any effect runs.
					ServerPlayer target = EntityArgument.getPlayer(c, "player");
					// The pop sits in finally so the debug flag is balanced even when the action
					// throws; the exception itself is not caught here and propagates.
					WatchDebug.pushUnsettlingDebug();
					try {
						action.accept(target);
					} finally {
						WatchDebug.popUnsettlingDebug();
					}
					// Reached only when the action returned normally.
					c.getSource().sendSuccess(() -> Component.literal("watch: played " + feature + " on " + target.getName().getString()), false);
					return 1;
				})));

		// The permission check on the root covers both the debug and play subtrees.
		dispatcher.register(Commands.literal("unsettling")
			.requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
			.then(debug).then(play));

		// Running the root with no subcommand prints the same help as the help literal.
		LiteralArgumentBuilder<CommandSourceStack> cfgRoot = Commands.literal("unsettling_config")
			.requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
			.executes(c -> sendConfigHelp(c.getSource()));
		cfgRoot.then(Commands.literal("help").executes(c -> sendConfigHelp(c.getSource())));
		// Prints only FRIENDLY_KEYS; get and set also accept every canonical field name in
		// CONFIG_FIELDS.
		cfgRoot.then(Commands.literal("list").executes(c -> {
			c.getSource().sendSuccess(() -> Component.literal("watch: common keys = " + String.join(", ", FRIENDLY_KEYS)), false);
			return 1;
		}));
		// The four group words are fixed suggestions; showGroup lower-cases the word and rejects
		// anything else.
		cfgRoot.then(Commands.literal("show").then(Commands.argument("group", StringArgumentType.word())
			.suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("general", "ambient", "crash", "mimic"), b))
			.executes(c -> showGroup(c.getSource(), StringArgumentType.getString(c, "group")))));
		cfgRoot.then(Commands.literal("get")
			.then(Commands.argument("key", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(CONFIG_FIELDS.keySet(), b))
				.executes(c -> getConfigKey(c.getSource(), StringArgumentType.getString(c, "key")))));
		// The greedy value takes the rest of the line, spaces included, which list values such as
		// "a | b | c" need.
		cfgRoot.then(Commands.literal("set")
			.then(Commands.argument("key", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(CONFIG_FIELDS.keySet(), b))
				.then(Commands.argument("value", StringArgumentType.greedyString())
					.executes(c -> setConfigKey(c.getSource(), StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value"))))));
		// Suggestions are the Pack constant names in lower case; applyPreset upper-cases the word
		// back, so "balanced" resolves to BALANCED.
		cfgRoot.then(Commands.literal("preset")
			.then(Commands.argument("name", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(WatchTimingPresets.Pack.values()).map(v -> v.name().toLowerCase(Locale.ROOT)).toList(), b))
				.executes(c -> applyPreset(c.getSource(), StringArgumentType.getString(c, "name")))));
		// Only LIST_FIELDS keys work here, aliases such as mimic.names included; the greedy value
		// lets one entry contain spaces.
		cfgRoot.then(Commands.literal("list_add")
			.then(Commands.argument("key", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(LIST_FIELDS.keySet(), b))
				.then(Commands.argument("value", StringArgumentType.greedyString())
					.executes(c -> listAdd(c.getSource(), StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value"))))));
		cfgRoot.then(Commands.literal("list_remove")
			.then(Commands.argument("key", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(LIST_FIELDS.keySet(), b))
				.then(Commands.argument("value", StringArgumentType.greedyString())
					.executes(c -> listRemove(c.getSource(), StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value"))))));
		dispatcher.register(cfgRoot);

		// A separate root with no arguments, so it runs as one word.
		dispatcher.register(Commands.literal("unsettling_config_open")
			.requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
			.executes(c -> openConfigGui(c.getSource())));
	}

	/**
	 * Sends the help block one chat line at a time through send, each line styled by itself. The
	 * preset-name line is fixed text, while preset tab completion comes from the Pack enum. Always
	 * returns 1.
	 */
	private static int sendConfigHelp(CommandSourceStack source) {
		send(source, Component.literal("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 Unsettling Config \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").withStyle(ChatFormatting.DARK_AQUA));
		send(source, Component.literal("OP only • Server-side settings").withStyle(ChatFormatting.GRAY));
		send(source, Component.empty());
		send(source, Component.literal("Quick Start").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
		send(source, cmd("/unsettling_config_open"));
		send(source, cmd("/unsettling_config preset balanced"));
		send(source, cmd("/unsettling_config show crash"));
		send(source, Component.empty());
		send(source, Component.literal("Main Commands").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
		send(source, cmd("/unsettling_config show <general|ambient|crash|mimic>").append(note("  view one section")));
		send(source, cmd("/unsettling_config set <key> <value>").append(note("  change one setting")));
		send(source, cmd("/unsettling_config get <key>").append(note("  read one setting")));
		send(source, cmd("/unsettling_config list").append(note("  common user-friendly keys")));
		send(source, cmd("/unsettling_config preset <name>").append(note("  apply timing preset")));
		send(source, Component.empty());
		send(source, Component.literal("Preset Names").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
		send(source, Component.literal("month_scale_smp, multi_week_quiet, balanced, weekend_active, debug_minutes, debug_seconds").withStyle(ChatFormatting.GRAY));
		send(source, Component.empty());
		send(source, Component.literal("Examples").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
		send(source, cmd("/unsettling_config set mod.enabled true"));
		send(source, cmd("/unsettling_config set ambient.block_sounds.min_minutes 30"));
		send(source, cmd("/unsettling_config set crash.enabled false"));
		send(source, Component.literal("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").withStyle(ChatFormatting.DARK_AQUA));
		return 1;
	}

	/**
	 * false means the message is not broadcast to other operators; the supplier just returns the
	 * prebuilt component.
	 */
	private static void send(CommandSourceStack source, Component text) {
		source.sendSuccess(() -> text, false);
	}

	/**
	 * Returns a MutableComponent so callers can append a note to the same line.
	 */
	private static MutableComponent cmd(String value) {
		return Component.literal("• " + value).withStyle(ChatFormatting.YELLOW);
	}

	private static MutableComponent note(String value) {
		return Component.literal(value).withStyle(ChatFormatting.DARK_GRAY);
	}

	/**
	 * Only a player can open the GUI. canSend is true only when that player's client registered a
	 * receiver for WatchOpenConfigPayload, so players without the mod get a failure instead of a
	 * packet they cannot handle.
	 */
	private static int openConfigGui(CommandSourceStack source) {
		if (source.getEntity() instanceof ServerPlayer player) {
			if (!ServerPlayNetworking.canSend(player, WatchOpenConfigPayload.TYPE)) {
				source.sendFailure(Component.literal("watch: install Unsettling on your client to open the config GUI."));
				return 0;
			}
			// Serializes the whole current config with the Gson instance WatchConfig supplies and
			// ships it as one string in the payload.
			String json = WatchConfig.gson().toJson(WatchConfig.get());
			ServerPlayNetworking.send(player, new WatchOpenConfigPayload(json));
			source.sendSuccess(() -> Component.literal("watch: opening config GUI."), false);
			return 1;
		}
		source.sendFailure(Component.literal("watch: players only."));
		return 0;
	}

	/**
	 * Prints the current values of one group, with key names that match the dotted aliases, so a
	 * line can be copied back into set. Tick fields are shown in hours or minutes: 108000 chat
	 * ticks print as 1.5, 36000 block-work ticks as 30.0.
	 */
	private static int showGroup(CommandSourceStack source, String groupRaw) {
		String group = groupRaw.toLowerCase(Locale.ROOT);
		WatchConfig c = WatchConfig.get();
		// The group is lower-cased first, so "Crash" selects the crash branch.
		switch (group) {
			case "general" -> {
				source.sendSuccess(() -> Component.literal("general:"), false);
				source.sendSuccess(() -> Component.literal("  mod.enabled = " + c.modEnabled + " (master switch)"), false);
				source.sendSuccess(() -> Component.literal("  mimic.stare.enabled = " + c.mimicStareEnabled + " (stare-to-flee behavior)"), false);
			}
			case "ambient" -> {
				source.sendSuccess(() -> Component.literal("ambient:"), false);
				source.sendSuccess(() -> Component.literal("  ambient.chat.enabled = " + c.rareAmbientChatEnabled), false);
				// Divides by 72000 because 20 ticks per second gives 72000 ticks per hour; the
				// block-sound lines use 1200 ticks per minute.
				source.sendSuccess(() -> Component.literal("  ambient.chat.min_hours = " + (c.rareAmbientChatMinTicks / 72000.0)), false);
				source.sendSuccess(() -> Component.literal("  ambient.chat.max_hours = " + (c.rareAmbientChatMaxTicks / 72000.0)), false);
				source.sendSuccess(() -> Component.literal("  ambient.block_sounds.enabled = " + c.ambientBlockWorkEnabled), false);
				source.sendSuccess(() -> Component.literal("  ambient.block_sounds.min_minutes = " + (c.ambientBlockWorkSessionMinTicks / 1200.0)), false);
				source.sendSuccess(() -> Component.literal("  ambient.block_sounds.max_minutes = " + (c.ambientBlockWorkSessionMaxTicks / 1200.0)), false);
				source.sendSuccess(() -> Component.literal("  ambient.bed.enabled = " + c.ambientRareBedEventEnabled), false);
				source.sendSuccess(() -> Component.literal("  ambient.bed.min_hours = " + (c.ambientRareBedEventMinTicks / 72000.0)), false);
				source.sendSuccess(() -> Component.literal("  ambient.bed.max_hours = " + (c.ambientRareBedEventMaxTicks / 72000.0)), false);
				source.sendSuccess(() -> Component.literal("  ambient.load_flash.enabled = " + c.ambientRareLoadFlashEnabled), false);
				source.sendSuccess(() -> Component.literal("  ambient.load_flash.min_hours = " + (c.ambientRareLoadFlashMinTicks / 72000.0)), false);
				source.sendSuccess(() -> Component.literal("  ambient.load_flash.max_hours = " + (c.ambientRareLoadFlashMaxTicks / 72000.0)), false);
			}
			case "crash" -> {
				source.sendSuccess(() -> Component.literal("crash:"), false);
				source.sendSuccess(() -> Component.literal("  crash.enabled = " + c.crashMimicEnabled), false);
				source.sendSuccess(() -> Component.literal("  crash.hard_crash = " + c.crashMimicCrashClient), false);
				source.sendSuccess(() -> Component.literal("  crash.min_hours = " + (c.crashMimicMinTicksBetween / 72000.0)), false);
				source.sendSuccess(() -> Component.literal("  crash.max_hours = " + (c.crashMimicMaxTicksBetween / 72000.0)), false);
			}
			case "mimic" -> {
				source.sendSuccess(() -> Component.literal("mimic:"), false);
				source.sendSuccess(() -> Component.literal("  mimic.distant.enabled = " + c.distantMimicEnabled), false);
				source.sendSuccess(() -> Component.literal("  mimic.sighting.enabled = " + c.sightingMimicSpawnsEnabled), false);
				source.sendSuccess(() -> Component.literal("  mimic.names = " + String.join(" | ", c.mimicNames)), false);
			}
			// The only branch that returns 0; the others fall through to return 1.
			default -> {
				source.sendFailure(Component.literal("watch: unknown group. use general, ambient, crash, or mimic."));
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Lower-cases the key to match how CONFIG_FIELDS stores it, and reads through the adapter, so
	 * a virtual alias shows its converted unit rather than raw ticks.
	 */
	private static int getConfigKey(CommandSourceStack source, String keyRaw) {
		String key = keyRaw.toLowerCase(Locale.ROOT);
		ConfigField field = CONFIG_FIELDS.get(key);
		if (field == null) {
			source.sendFailure(Component.literal("watch: unknown key '" + keyRaw + "'. use /unsettling_config list"));
			return 0;
		}
		source.sendSuccess(() -> Component.literal("watch: " + key + " = " + field.get(WatchConfig.get())), false);
		return 1;
	}

	/**
	 * Order matters: parse into the live config, flag crash timing, clamp, save, then reply with
	 * the value read back after clamping, so the reply shows what was kept rather than what was
	 * typed.
	 */
	private static int setConfigKey(CommandSourceStack source, String keyRaw, String valueRaw) {
		String key = keyRaw.toLowerCase(Locale.ROOT);
		ConfigField field = CONFIG_FIELDS.get(key);
		if (field == null) {
			source.sendFailure(Component.literal("watch: unknown key '" + keyRaw + "'. use /unsettling_config list"));
			return 0;
		}
		WatchConfig cfg = WatchConfig.get();
		// Adapters report bad text as IllegalArgumentException before assigning anything, so on a
		// parse error nothing is clamped or saved and the adapter's message goes to the sender.
		try {
			field.setFromString(cfg, valueRaw);
			// The flag is set from the key alone, before clamping, so it is set even if clamping
			// changes the stored value.
			markCrashTimingTweakedIfNeeded(cfg, key);
			cfg.clampAll();
			WatchConfig.save();
			source.sendSuccess(() -> Component.literal("watch: set " + key + " = " + field.get(cfg)), false);
			return 1;
		} catch (IllegalArgumentException e) {
			source.sendFailure(Component.literal("watch: " + e.getMessage()));
			return 0;
		}
	}

	/**
	 * Enum.valueOf matches names exactly, so the name is upper-cased first. An unknown name throws
	 * IllegalArgumentException, which becomes a failure reply.
	 */
	private static int applyPreset(CommandSourceStack source, String nameRaw) {
		String name = nameRaw.toUpperCase(Locale.ROOT);
		WatchTimingPresets.Pack pack;
		try {
			pack = WatchTimingPresets.Pack.valueOf(name);
		} catch (IllegalArgumentException e) {
			source.sendFailure(Component.literal("watch: unknown preset '" + nameRaw + "'."));
			return 0;
		}

		WatchConfig cfg = WatchConfig.get();
		// The preset writes into the live config, then the same clamp-and-save steps as set
		// follow; markCrashTimingTweakedIfNeeded is not called on this path.
		WatchTimingPresets.apply(cfg, pack);
		cfg.clampAll();
		WatchConfig.save();
		source.sendSuccess(() -> Component.literal("watch: applied preset " + pack.name().toLowerCase(Locale.ROOT)), false);
		return 1;
	}

	/**
	 * Trims the value and rejects empty text. Duplicates are checked with exact, case-sensitive
	 * contains: with "Steve" present, adding "steve" stores both, while adding "Steve" again
	 * changes nothing but still saves and replies "added".
	 */
	private static int listAdd(CommandSourceStack source, String keyRaw, String valueRaw) {
		String key = keyRaw.toLowerCase(Locale.ROOT);
		Function<WatchConfig, List<String>> getter = LIST_FIELDS.get(key);
		if (getter == null) {
			source.sendFailure(Component.literal("watch: key '" + keyRaw + "' is not a list field."));
			return 0;
		}
		String value = valueRaw.trim();
		if (value.isEmpty()) {
			source.sendFailure(Component.literal("watch: list value must not be empty."));
			return 0;
		}

		WatchConfig cfg = WatchConfig.get();
		List<String> list = getter.apply(cfg);
		if (!list.contains(value)) {
			list.add(value);
		}
		cfg.clampAll();
		WatchConfig.save();
		source.sendSuccess(() -> Component.literal("watch: added to " + key + " -> " + value), false);
		return 1;
	}

	/**
	 * Removal ignores case: removing "steve" drops "Steve", "STEVE" and every other spelling at
	 * once. A missing value still returns 1 and the list is still clamped and saved.
	 */
	private static int listRemove(CommandSourceStack source, String keyRaw, String valueRaw) {
		String key = keyRaw.toLowerCase(Locale.ROOT);
		Function<WatchConfig, List<String>> getter = LIST_FIELDS.get(key);
		if (getter == null) {
			source.sendFailure(Component.literal("watch: key '" + keyRaw + "' is not a list field."));
			return 0;
		}
		String value = valueRaw.trim();
		if (value.isEmpty()) {
			source.sendFailure(Component.literal("watch: list value must not be empty."));
			return 0;
		}

		WatchConfig cfg = WatchConfig.get();
		List<String> list = getter.apply(cfg);
		boolean removed = list.removeIf(v -> v.equalsIgnoreCase(value));
		cfg.clampAll();
		WatchConfig.save();
		source.sendSuccess(() -> Component.literal(removed ? "watch: removed from " + key + " -> " + value : "watch: value not found in " + key), false);
		return 1;
	}

	/**
	 * Receives the already lower-cased key. The test catches every crashmimic* key except the
	 * three switches, distance and creep keys included, plus crash.min_ticks, crash.max_ticks,
	 * crash.min_hours and crash.max_hours. The flag is only ever set here, never cleared.
	 */
	private static void markCrashTimingTweakedIfNeeded(WatchConfig cfg, String key) {
		// The crash.* timing aliases change the same fields as the crashMimic* keys.
		if ((key.startsWith("crashmimic") || key.matches("crash\\.(min|max)_(ticks|hours)"))
			&& !key.equals("crashmimicenabled")
			&& !key.equals("crashmimiccrashclient")
			&& !key.equals("crashmimictimingtweaked")) {
			cfg.crashMimicTimingTweaked = true;
		}
	}

	/**
	 * Registers the canonical keys, each lower-cased by its add* helper, so "modEnabled" is stored
	 * and matched as "modenabled". The typed helper picks the parser that set uses for that field.
	 */
	private static void registerConfigFields() {
		addBool("modEnabled", c -> c.modEnabled, (c, v) -> c.modEnabled = v);

		addBool("distantMimicEnabled", c -> c.distantMimicEnabled, (c, v) -> c.distantMimicEnabled = v);
		addBool("sightingMimicSpawnsEnabled", c -> c.sightingMimicSpawnsEnabled, (c, v) -> c.sightingMimicSpawnsEnabled = v);
		addBool("mannequinBehaviourEnabled", c -> c.mannequinBehaviourEnabled, (c, v) -> c.mannequinBehaviourEnabled = v);
		addBool("mimicStareEnabled", c -> c.mimicStareEnabled, (c, v) -> c.mimicStareEnabled = v);

		addInt("distantRollEveryTicks", c -> c.distantRollEveryTicks, (c, v) -> c.distantRollEveryTicks = v);
		addInt("distantChanceNumerator", c -> c.distantChanceNumerator, (c, v) -> c.distantChanceNumerator = v);
		addInt("distantChanceDenominator", c -> c.distantChanceDenominator, (c, v) -> c.distantChanceDenominator = v);
		addInt("distantMinDistance", c -> c.distantMinDistance, (c, v) -> c.distantMinDistance = v);
		addInt("distantMaxDistance", c -> c.distantMaxDistance, (c, v) -> c.distantMaxDistance = v);
		addInt("distantFleeDistance", c -> c.distantFleeDistance, (c, v) -> c.distantFleeDistance = v);

		addInt("sightingMinDistance", c -> c.sightingMinDistance, (c, v) -> c.sightingMinDistance = v);
		addInt("sightingMaxDistance", c -> c.sightingMaxDistance, (c, v) -> c.sightingMaxDistance = v);
		addInt("sightingFleeDistance", c -> c.sightingFleeDistance, (c, v) -> c.sightingFleeDistance = v);
		addFloat("sightingHeavyStareChance", c -> c.sightingHeavyStareChance, (c, v) -> c.sightingHeavyStareChance = v);

		addInt("mimicAwarenessFarBlocks", c -> c.mimicAwarenessFarBlocks, (c, v) -> c.mimicAwarenessFarBlocks = v);
		addInt("mimicAwarenessMidBlocks", c -> c.mimicAwarenessMidBlocks, (c, v) -> c.mimicAwarenessMidBlocks = v);
		addInt("mimicStareTicksToFlee", c -> c.mimicStareTicksToFlee, (c, v) -> c.mimicStareTicksToFlee = v);

		addBool("rareAmbientChatEnabled", c -> c.rareAmbientChatEnabled, (c, v) -> c.rareAmbientChatEnabled = v);
		addInt("rareAmbientChatMinTicks", c -> c.rareAmbientChatMinTicks, (c, v) -> c.rareAmbientChatMinTicks = v);
		addInt("rareAmbientChatMaxTicks", c -> c.rareAmbientChatMaxTicks, (c, v) -> c.rareAmbientChatMaxTicks = v);
		addBool("ambientRareBedEventEnabled", c -> c.ambientRareBedEventEnabled, (c, v) -> c.ambientRareBedEventEnabled = v);
		addInt("ambientRareBedEventMinTicks", c -> c.ambientRareBedEventMinTicks, (c, v) -> c.ambientRareBedEventMinTicks = v);
		addInt("ambientRareBedEventMaxTicks", c -> c.ambientRareBedEventMaxTicks, (c, v) -> c.ambientRareBedEventMaxTicks = v);
		addBool("ambientRareLoadFlashEnabled", c -> c.ambientRareLoadFlashEnabled, (c, v) -> c.ambientRareLoadFlashEnabled = v);
		addInt("ambientRareLoadFlashMinTicks", c -> c.ambientRareLoadFlashMinTicks, (c, v) -> c.ambientRareLoadFlashMinTicks = v);
		addInt("ambientRareLoadFlashMaxTicks", c -> c.ambientRareLoadFlashMaxTicks, (c, v) -> c.ambientRareLoadFlashMaxTicks = v);
		addBool("ambientBlockWorkEnabled", c -> c.ambientBlockWorkEnabled, (c, v) -> c.ambientBlockWorkEnabled = v);
		addInt("ambientBlockWorkSessionMinTicks", c -> c.ambientBlockWorkSessionMinTicks, (c, v) -> c.ambientBlockWorkSessionMinTicks = v);
		addInt("ambientBlockWorkSessionMaxTicks", c -> c.ambientBlockWorkSessionMaxTicks, (c, v) -> c.ambientBlockWorkSessionMaxTicks = v);
		addInt("ambientBlockWorkMinHits", c -> c.ambientBlockWorkMinHits, (c, v) -> c.ambientBlockWorkMinHits = v);
		addInt("ambientBlockWorkMaxHits", c -> c.ambientBlockWorkMaxHits, (c, v) -> c.ambientBlockWorkMaxHits = v);
		addBool("fakeJoinTabEventsEnabled", c -> c.fakeJoinTabEventsEnabled, (c, v) -> c.fakeJoinTabEventsEnabled = v);
		addInt("fakeJoinTabEventsMinTicks", c -> c.fakeJoinTabEventsMinTicks, (c, v) -> c.fakeJoinTabEventsMinTicks = v);
		addInt("fakeJoinTabEventsMaxTicks", c -> c.fakeJoinTabEventsMaxTicks, (c, v) -> c.fakeJoinTabEventsMaxTicks = v);

		addBool("ambientLightFlickerEnabled", c -> c.ambientLightFlickerEnabled, (c, v) -> c.ambientLightFlickerEnabled = v);
		addInt("ambientLightFlickerMinTicks", c -> c.ambientLightFlickerMinTicks, (c, v) -> c.ambientLightFlickerMinTicks = v);
		addInt("ambientLightFlickerMaxTicks", c -> c.ambientLightFlickerMaxTicks, (c, v) -> c.ambientLightFlickerMaxTicks = v);
		addBool("ambientMobStareEnabled", c -> c.ambientMobStareEnabled, (c, v) -> c.ambientMobStareEnabled = v);
		addInt("ambientMobStareMinTicks", c -> c.ambientMobStareMinTicks, (c, v) -> c.ambientMobStareMinTicks = v);
		addInt("ambientMobStareMaxTicks", c -> c.ambientMobStareMaxTicks, (c, v) -> c.ambientMobStareMaxTicks = v);

		addBool("crashMimicEnabled", c -> c.crashMimicEnabled, (c, v) -> c.crashMimicEnabled = v);
		addBool("crashMimicCrashClient", c -> c.crashMimicCrashClient, (c, v) -> c.crashMimicCrashClient = v);
		addInt("crashMimicMinTicksBetween", c -> c.crashMimicMinTicksBetween, (c, v) -> c.crashMimicMinTicksBetween = v);
		addInt("crashMimicMaxTicksBetween", c -> c.crashMimicMaxTicksBetween, (c, v) -> c.crashMimicMaxTicksBetween = v);
		addInt("crashMimicFarMinBlocks", c -> c.crashMimicFarMinBlocks, (c, v) -> c.crashMimicFarMinBlocks = v);
		addInt("crashMimicFarMaxBlocks", c -> c.crashMimicFarMaxBlocks, (c, v) -> c.crashMimicFarMaxBlocks = v);
		addInt("crashMimicStareTicksMin", c -> c.crashMimicStareTicksMin, (c, v) -> c.crashMimicStareTicksMin = v);
		addInt("crashMimicStareTicksMax", c -> c.crashMimicStareTicksMax, (c, v) -> c.crashMimicStareTicksMax = v);
		addInt("crashMimicCreepSteps", c -> c.crashMimicCreepSteps, (c, v) -> c.crashMimicCreepSteps = v);
		addInt("crashMimicCreepPauseTicks", c -> c.crashMimicCreepPauseTicks, (c, v) -> c.crashMimicCreepPauseTicks = v);
		addInt("crashMimicCreepStepCenti", c -> c.crashMimicCreepStepCenti, (c, v) -> c.crashMimicCreepStepCenti = v);
		addInt("crashMimicContactTicks", c -> c.crashMimicContactTicks, (c, v) -> c.crashMimicContactTicks = v);
		addInt("crashMimicCloseTimeoutTicks", c -> c.crashMimicCloseTimeoutTicks, (c, v) -> c.crashMimicCloseTimeoutTicks = v);
		addFloat("crashMimicEffectDelaySeconds", c -> c.crashMimicEffectDelaySeconds, (c, v) -> c.crashMimicEffectDelaySeconds = v);
		addFloat("crashMimicStingerVolume", c -> c.crashMimicStingerVolume, (c, v) -> c.crashMimicStingerVolume = v);
		addInt("crashMimicNearTriggerBlocks", c -> c.crashMimicNearTriggerBlocks, (c, v) -> c.crashMimicNearTriggerBlocks = v);
		addInt("crashMimicApproachBlocks", c -> c.crashMimicApproachBlocks, (c, v) -> c.crashMimicApproachBlocks = v);

		// List fields go into both CONFIG_FIELDS, for whole-list set and get, and LIST_FIELDS, for
		// add and remove.
		addList("mimicNames", c -> c.mimicNames);
		addList("rareAmbientChatMessages", c -> c.rareAmbientChatMessages);
	}

	/**
	 * Plain aliases reuse the target's adapter, so the *.min_ticks and *.max_ticks names read and
	 * write raw ticks. Virtual aliases convert units instead.
	 */
	private static void registerFriendlyAliases() {
		addAlias("mod.enabled", "modEnabled");
		addAlias("mimic.stare.enabled", "mimicStareEnabled");
		addAlias("mimic.distant.enabled", "distantMimicEnabled");
		addAlias("mimic.sighting.enabled", "sightingMimicSpawnsEnabled");
		addAlias("mimic.names", "mimicNames");
		addAlias("ambient.chat.enabled", "rareAmbientChatEnabled");
		addAlias("ambient.bed.enabled", "ambientRareBedEventEnabled");
		addAlias("ambient.load_flash.enabled", "ambientRareLoadFlashEnabled");
		addAlias("ambient.block_sounds.enabled", "ambientBlockWorkEnabled");
		addAlias("crash.enabled", "crashMimicEnabled");
		addAlias("crash.hard_crash", "crashMimicCrashClient");

		addAlias("ambient.block_sounds.min_ticks", "ambientBlockWorkSessionMinTicks");
		addAlias("ambient.block_sounds.max_ticks", "ambientBlockWorkSessionMaxTicks");
		addAlias("ambient.chat.min_ticks", "rareAmbientChatMinTicks");
		addAlias("ambient.chat.max_ticks", "rareAmbientChatMaxTicks");
		addAlias("crash.min_ticks", "crashMimicMinTicksBetween");
		addAlias("crash.max_ticks", "crashMimicMaxTicksBetween");

		// Minutes to ticks at 1200 per minute, rounded: "30" stores 36000 and "2.5" stores 3000.
		// Reading divides back, so 36000 shows as 30.0.
		addVirtualAlias("ambient.block_sounds.min_minutes", c -> String.valueOf(c.ambientBlockWorkSessionMinTicks / 1200.0), (c, raw) -> {
			double minutes = parseDouble(raw, "expected decimal minutes");
			c.ambientBlockWorkSessionMinTicks = (int) Math.round(minutes * 1200.0);
		});
		addVirtualAlias("ambient.block_sounds.max_minutes", c -> String.valueOf(c.ambientBlockWorkSessionMaxTicks / 1200.0), (c, raw) -> {
			double minutes = parseDouble(raw, "expected decimal minutes");
			c.ambientBlockWorkSessionMaxTicks = (int) Math.round(minutes * 1200.0);
		});
		// Hours to ticks at 72000 per hour: "1,5" parses as 1.5 and stores 108000; "0.25" stores
		// 18000.
		addVirtualAlias("ambient.chat.min_hours", c -> String.valueOf(c.rareAmbientChatMinTicks / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.rareAmbientChatMinTicks = (int) Math.round(hours * 72000.0);
		});
		addVirtualAlias("ambient.chat.max_hours", c -> String.valueOf(c.rareAmbientChatMaxTicks / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.rareAmbientChatMaxTicks = (int) Math.round(hours * 72000.0);
		});
		addVirtualAlias("ambient.bed.min_hours", c -> String.valueOf(c.ambientRareBedEventMinTicks / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.ambientRareBedEventMinTicks = (int) Math.round(hours * 72000.0);
		});
		addVirtualAlias("ambient.bed.max_hours", c -> String.valueOf(c.ambientRareBedEventMaxTicks / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.ambientRareBedEventMaxTicks = (int) Math.round(hours * 72000.0);
		});
		addVirtualAlias("ambient.load_flash.min_hours", c -> String.valueOf(c.ambientRareLoadFlashMinTicks / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.ambientRareLoadFlashMinTicks = (int) Math.round(hours * 72000.0);
		});
		addVirtualAlias("ambient.load_flash.max_hours", c -> String.valueOf(c.ambientRareLoadFlashMaxTicks / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.ambientRareLoadFlashMaxTicks = (int) Math.round(hours * 72000.0);
		});
		addVirtualAlias("crash.min_hours", c -> String.valueOf(c.crashMimicMinTicksBetween / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.crashMimicMinTicksBetween = (int) Math.round(hours * 72000.0);
		});
		addVirtualAlias("crash.max_hours", c -> String.valueOf(c.crashMimicMaxTicksBetween / 72000.0), (c, raw) -> {
			double hours = parseDouble(raw, "expected decimal hours");
			c.crashMimicMaxTicksBetween = (int) Math.round(hours * 72000.0);
		});

		// The order here is the order `/unsettling_config list` prints.
		FRIENDLY_KEYS.addAll(List.of(
			"mod.enabled",
			"ambient.chat.enabled", "ambient.chat.min_hours", "ambient.chat.max_hours",
			"ambient.bed.enabled", "ambient.bed.min_hours", "ambient.bed.max_hours",
			"ambient.load_flash.enabled", "ambient.load_flash.min_hours", "ambient.load_flash.max_hours",
			"ambient.block_sounds.enabled", "ambient.block_sounds.min_minutes", "ambient.block_sounds.max_minutes",
			"crash.enabled", "crash.hard_crash", "crash.min_hours", "crash.max_hours",
			"mimic.distant.enabled", "mimic.sighting.enabled", "mimic.stare.enabled", "mimic.names"
		));
	}

	/**
	 * Looks the target up in both maps and copies whichever entry exists under the lower-cased
	 * alias. A list target lands in both maps; a target in neither map registers nothing and
	 * raises no error.
	 */
	private static void addAlias(String alias, String target) {
		ConfigField t = CONFIG_FIELDS.get(target.toLowerCase(Locale.ROOT));
		if (t != null) {
			CONFIG_FIELDS.put(alias.toLowerCase(Locale.ROOT), t);
		}
		Function<WatchConfig, List<String>> list = LIST_FIELDS.get(target.toLowerCase(Locale.ROOT));
		if (list != null) {
			LIST_FIELDS.put(alias.toLowerCase(Locale.ROOT), list);
		}
	}

	/**
	 * A virtual alias goes into CONFIG_FIELDS only, so it works with get and set but not with
	 * list_add or list_remove.
	 */
	private static void addVirtualAlias(String alias, Function<WatchConfig, String> getter, BiConsumer<WatchConfig, String> setter) {
		CONFIG_FIELDS.put(alias.toLowerCase(Locale.ROOT), new ConfigField() {
			@Override
			public String get(WatchConfig cfg) {
				return getter.apply(cfg);
			}

			@Override
			public void setFromString(WatchConfig cfg, String raw) {
				setter.accept(cfg, raw);
			}
		});
	}

	/**
	 * Trims and accepts a comma decimal separator, so "0,25" parses as 0.25. A parse failure is
	 * rethrown as IllegalArgumentException carrying the caller's message, which setConfigKey shows
	 * to the sender.
	 */
	private static double parseDouble(String raw, String err) {
		try {
			return Double.parseDouble(raw.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(err);
		}
	}

	/**
	 * The adapter stores a boolean after case-insensitive matching of true/1/on/yes or
	 * false/0/off/no, with surrounding spaces trimmed; any other word throws before the setter
	 * runs.
	 */
	private static void addBool(String key, Function<WatchConfig, Boolean> getter, BiConsumer<WatchConfig, Boolean> setter) {
		CONFIG_FIELDS.put(key.toLowerCase(Locale.ROOT), new ConfigField() {
			@Override
			public String get(WatchConfig cfg) {
				return String.valueOf(getter.apply(cfg));
			}

			@Override
			public void setFromString(WatchConfig cfg, String raw) {
				String v = raw.trim().toLowerCase(Locale.ROOT);
				boolean parsed;
				if (v.equals("true") || v.equals("1") || v.equals("on") || v.equals("yes")) {
					parsed = true;
				} else if (v.equals("false") || v.equals("0") || v.equals("off") || v.equals("no")) {
					parsed = false;
				} else {
					throw new IllegalArgumentException("expected boolean (true/false/on/off/1/0)");
				}
				setter.accept(cfg, parsed);
			}
		});
	}

	/**
	 * Underscores are stripped before parsing, so "72_000" stores 72000. Decimal text such as
	 * "1.5", or numbers beyond the int range, throw "expected integer value".
	 */
	private static void addInt(String key, Function<WatchConfig, Integer> getter, BiConsumer<WatchConfig, Integer> setter) {
		CONFIG_FIELDS.put(key.toLowerCase(Locale.ROOT), new ConfigField() {
			@Override
			public String get(WatchConfig cfg) {
				return String.valueOf(getter.apply(cfg));
			}

			@Override
			public void setFromString(WatchConfig cfg, String raw) {
				try {
					setter.accept(cfg, Integer.parseInt(raw.trim().replace("_", "")));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("expected integer value");
				}
			}
		});
	}

	/**
	 * Like the integer adapter, but a comma becomes a decimal point, so "0,8" stores 0.8f.
	 */
	private static void addFloat(String key, Function<WatchConfig, Float> getter, BiConsumer<WatchConfig, Float> setter) {
		CONFIG_FIELDS.put(key.toLowerCase(Locale.ROOT), new ConfigField() {
			@Override
			public String get(WatchConfig cfg) {
				return String.valueOf(getter.apply(cfg));
			}

			@Override
			public void setFromString(WatchConfig cfg, String raw) {
				try {
					setter.accept(cfg, Float.parseFloat(raw.trim().replace(",", ".")));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("expected decimal value");
				}
			}
		});
	}

	/**
	 * get joins the list with " | ". set splits on "|", trims each piece and drops empty ones, so
	 * "a | | b " becomes [a, b]; text that leaves no pieces throws before the list is touched.
	 */
	private static void addList(String key, Function<WatchConfig, List<String>> getter) {
		String lower = key.toLowerCase(Locale.ROOT);
		CONFIG_FIELDS.put(lower, new ConfigField() {
			@Override
			public String get(WatchConfig cfg) {
				return String.join(" | ", getter.apply(cfg));
			}

			@Override
			public void setFromString(WatchConfig cfg, String raw) {
				List<String> values = Arrays.stream(raw.split("\\|"))
					.map(String::trim)
					.filter(s -> !s.isEmpty())
					.toList();
				if (values.isEmpty()) {
					throw new IllegalArgumentException("for list fields, use 'a | b | c'");
				}
				List<String> list = getter.apply(cfg);
				// Cleared and refilled in place, not replaced, so the getter must return the
				// config's own list; list_add and list_remove rely on the same list through
				// LIST_FIELDS.
				list.clear();
				list.addAll(values);
			}
		});
		LIST_FIELDS.put(lower, getter);
	}

	/**
	 * Wraps one debug literal so that running it calls runPlayer with the given action.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> literalRun(String name, PlayerAction action) {
		return Commands.literal(name).executes(c -> runPlayer(c, action));
	}

	/**
	 * getPlayer yields null for a non-player source such as the console, so the instanceof test
	 * fails and the sender gets "players only".
	 */
	private static int runPlayer(CommandContext<CommandSourceStack> c, PlayerAction action) {
		var p = c.getSource().getPlayer();
		if (p instanceof ServerPlayer sp) {
			if (!WatchConfig.get().modEnabled) {
				c.getSource().sendFailure(Component.literal("watch: disabled (enable in /unsettling_config)."));
				return 0;
			}
			WatchDebug.pushUnsettlingDebug();
			try {
				// Any exception from the action becomes a failure reply with its message and a
				// return of 0; the finally pop still runs on that path.
				action.run(sp);
			} catch (Exception e) {
				c.getSource().sendFailure(Component.literal("watch: " + e.getMessage()));
				return 0;
			} finally {
				WatchDebug.popUnsettlingDebug();
			}
			return 1;
		}
		c.getSource().sendFailure(Component.literal("watch: players only."));
		return 0;
	}

	/**
	 * run may throw checked exceptions, so effect methods that declare them fit here and
	 * runPlayer's catch reports them.
	 */
	@FunctionalInterface
	private interface PlayerAction {
		void run(ServerPlayer player) throws Exception;
	}

	/**
	 * Text adapter for one config value: get renders it, and setFromString parses and assigns it,
	 * throwing IllegalArgumentException on bad input, which setConfigKey turns into a failure
	 * reply.
	 */
	private interface ConfigField {
		String get(WatchConfig cfg);

		void setFromString(WatchConfig cfg, String raw);
	}
}
