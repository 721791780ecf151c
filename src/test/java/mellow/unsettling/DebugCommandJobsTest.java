/*
 * Runs each "/unsettling debug" command in a fresh game seeded with its job number and checks the
 * exact lines the host prints: sounds with position, volume and pitch, block changes, packets,
 * chat and entity lines. The JobLines helpers count and line scan output, while num, at and yawOff
 * read distances, positions and facing back from it. Ranges are checked with assertIn wherever a
 * command rolls a random value. Delayed effects are checked by stepping ticks and counting
 * matching lines. The last test reuses seed 3 for a two-player mob stare.
 */
package mellow.unsettling;

import static mellow.unsettling.JobLines.at;
import static mellow.unsettling.JobLines.count;
import static mellow.unsettling.JobLines.line;
import static mellow.unsettling.JobLines.mannequin;
import static mellow.unsettling.JobLines.num;
import static mellow.unsettling.JobLines.start;
import static mellow.unsettling.JobLines.yawOff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2-21: `/unsettling debug <cmd>`. */
class DebugCommandJobsTest {

	/**
	 * Both bounds are inclusive, and the message shows the value that failed.
	 */
	private static void assertIn(double lo, double hi, double v) {
		assertTrue(v >= lo && v <= hi, v + " not in " + lo + ".." + hi);
	}

	@Test
	void job02Help(@TempDir Path dir) {
		// The help text is one chat message with embedded newlines, so line returns all of it.
		String help = line(start(dir, 2).run("/unsettling debug help"), "[chat Steve] ");
		assertTrue(help.startsWith("[chat Steve] /unsettling debug <cmd> — players only\nhelp\nclear_mimics\n"), help);
		// The surrounding newlines make each command match a whole entry. Entries that may end the
		// text or carry more words have no trailing newline.
		for (String cmd : List.of("\ncrash_mimic", "\nopen_door force\n", "\nmimic <name>\n", "\nbed", "\nload_flash",
				"\nlight_flicker", "\njoin_message", "\nmob_stare", "\n/unsettling play <feature> <player>")) {
			assertTrue(help.contains(cmd), cmd);
		}
	}

	@Test
	void job03ClearMimics(@TempDir Path dir) {
		Game g = start(dir, 3);
		// Two mannequins come from debug commands and one is summoned by hand; clear_mimics must
		// discard all three.
		g.run("/unsettling debug sighting", "/unsettling debug mimic", "summon mannequin 5 64 5");
		List<String> out = g.run("/unsettling debug clear_mimics");
		assertEquals(3, count(out, "[discard] mannequin"), out.toString());
		assertTrue(out.contains("[chat Steve] watch: cleared."));
		assertEquals(0, count(g.run("entities"), "mannequin"));
	}

	@Test
	void job04Sighting(@TempDir Path dir) {
		Game g = start(dir, 4);
		// The spawn line quotes the name, so the second piece of a split on quotes is the name
		// itself.
		String spawn = line(g.run("/unsettling debug sighting"), "[spawn] mannequin");
		String name = spawn.split("\"")[1];
		assertTrue(WatchConfig.get().mimicNames.contains(name), spawn);
		String m = mannequin(g);
		assertIn(59, 85, num(m, "dist "));
		double[] p = at(m);
		// Positive z is south. |x| < 0.4·z keeps the mannequin in a narrow cone straight ahead of
		// the player at the origin.
		assertTrue(p[2] > 0 && Math.abs(p[0]) < p[2] * 0.4, "in view to the south: " + m);
		assertTrue(yawOff(spawn, 0, 0) < 1, "faces the player: " + spawn);
		g.run("look mannequin", "tick 100");
		String fleeing = mannequin(g);
		// After 100 ticks of being stared at, the mannequin must be more than 2 blocks further off
		// and turned more than 90° away from the player.
		assertTrue(num(fleeing, "dist ") > num(m, "dist ") + 2 && yawOff(fleeing, 0, 0) > 90, "stared at, walks away: " + fleeing);
		assertEquals(1, count(g.run("tick 700"), "[discard] mannequin"));
		assertTrue(g.run("/unsettling_config set mimic.sighting.enabled false", "/unsettling debug sighting")
			.contains("[chat Steve] watch: sighting mimic spawns are disabled in watch.json."));
	}

	@Test
	void job05Scare(@TempDir Path dir) {
		assertEquals(List.of(
				"[sound] minecraft:entity.warden.heartbeat hostile at 0.50 64.50 0.50 volume 6.00 pitch 0.55",
				"[effect Steve] minecraft:darkness 40 ticks, amplifier 0, icon"),
			start(dir, 5).run("/unsettling debug scare"));
	}

	@Test
	void job06CrashMimicDisconnects(@TempDir Path dir) {
		Game g = start(dir, 6);
		// The stare window is shortened to 120–320 ticks, the soft ending is picked, and the delay
		// is set to 1.5 s.
		g.run("/unsettling_config set crashMimicStareTicksMin 120", "/unsettling_config set crashMimicStareTicksMax 320",
			"/unsettling_config set crash.hard_crash false", "/unsettling_config set crashMimicEffectDelaySeconds 1.5");
		g.run("/unsettling debug crash_mimic");
		String m = mannequin(g);
		assertIn(39, 89, num(m, "dist "));
		assertTrue(m.contains("\"bread\" at") && m.contains("chest=netherite_chestplate") && m.contains("legs=netherite_leggings")
			&& m.contains("feet=netherite_boots"), m);
		g.run("look mannequin");
		int roar = -1;
		int gone = -1;
		for (int t = 1; t <= 500 && gone < 0; t++) {
			List<String> out = g.run("tick 1");
			// 3.80 is the volume printed while the stinger volume is left unset in this game.
			if (count(out, "[sound] minecraft:entity.warden.roar hostile at 0.00 64.00 0.00 volume 3.80 pitch 0.72") == 1) {
				roar = t;
				// On the roar tick the mannequin is less than a block from the player.
				assertTrue(num(mannequin(g), "dist ") < 1, "snapped in front");
			}
			if (out.contains("[client] Steve disconnected: A cold hand closed around your heart.")) {
				gone = t;
			}
		}
		assertTrue(roar > 120, "not before the stare: " + roar);
		// 1.5 s at 20 ticks per second gives the 30-tick gap between the roar and the disconnect.
		assertEquals(30, gone - roar, "1.5 s after the roar");
	}

	@Test
	void job07WolvesGrowl(@TempDir Path dir) {
		Game g = start(dir, 7);
		// Only the tame wolf at 5 64 5 may growl. The far wolf, the wolf 16 blocks up, the untamed
		// wolf and the tame cat each print nothing, so exactly one line appears.
		g.run("summon wolf 5 64 5 tame", "summon wolf 25 64 0 tame", "summon wolf 0 80 0 tame", "summon wolf 3 64 3",
			"summon cat 2 64 2 tame");
		List<String> out = g.run("/unsettling debug wolves_growl");
		assertEquals(1, out.size(), out.toString());
		assertTrue(out.get(0).startsWith("[sound] minecraft:entity.wolf.growl neutral at 5.00 64.00 5.00 volume 1.10"));
		assertIn(0.75, 1.10, num(out.get(0), "pitch "));
	}

	@Test
	void job08CaveSound(@TempDir Path dir) {
		// The sound plays at the centre of the player's block, so tp 10 64 -7 gives 10.50 64.50
		// -6.50.
		List<String> out = start(dir, 8).run("tp 10 64 -7", "/unsettling debug cave_sound");
		assertEquals(1, out.size(), out.toString());
		assertTrue(out.get(0).startsWith("[sound] minecraft:ambient.cave ambient at 10.50 64.50 -6.50 volume 1.20 pitch "));
		assertIn(0.9, 1.1, num(out.get(0), "pitch "));
	}

	@Test
	void job09Subtitles(@TempDir Path dir) {
		assertEquals(List.of("[sound] minecraft:block.note_block.harp players at 0.00 64.00 0.00 volume 0.38 pitch 1.00"),
			start(dir, 9, "--players", "Steve,Alex").run("/unsettling debug subtitles"));
	}

	@Test
	void job10Tunnel(@TempDir Path dir) {
		Game g = start(dir, 10);
		assertEquals(List.of(), g.run("/unsettling debug tunnel"), "no wall, nothing happens");
		// A stone slab spans x 5–12, y 64–66, z -4..4, with a dirt column at 7 64 0 and 7 65 0
		// inside it.
		g.run("fill 5 64 -4 12 66 4 stone", "fill 7 64 0 7 65 0 dirt");
		List<String> out = g.run("/unsettling debug tunnel");
		long air = count(out, "stone -> air");
		long cobble = count(out, "stone -> cobblestone");
		// The first carved block is 5 64 0, on the slab's near face.
		assertTrue(out.get(0).startsWith("[block] 5 64 0 stone -> air"), out.toString());
		// Blocks are cleared in pairs at y 64 and 65, so the air count is even, here between 6 and
		// 10.
		assertTrue(air >= 6 && air <= 10 && air % 2 == 0, out.toString());
		assertTrue(cobble == 2 || cobble == 4, out.toString());
		assertEquals(out.size(), air + cobble, "only stone is carved, at y 64 and 65: " + out);
		// Neither the floor at y 63 nor the top layer at y 66 changes, and the dirt column is left
		// where it was.
		assertEquals(0, count(out, " 63 ") + count(out, " 66 ") + count(out, "7 64 0 ") + count(out, "7 65 0 "), "dirt stays");
	}

	@Test
	void job11Footsteps(@TempDir Path dir) {
		Game g = start(dir, 11);
		// The stone under the player makes the footsteps play the stone step sound.
		g.run("tp 4 64 -2", "setblock 4 63 -2 stone", "/unsettling debug footsteps");
		List<String> out = g.run("tick 12");
		assertIn(1, 6, out.size());
		for (String s : out) {
			assertTrue(s.startsWith("[sound] minecraft:block.stone.step players at") && s.contains("volume 0.32"), s);
			double[] p = at(s);
			// Each step lands within 2 blocks of the player at x 4, z -2.
			assertTrue(Math.abs(p[0] - 4) <= 2 && Math.abs(p[2] + 2) <= 2, s);
		}
	}

	@Test
	void job12OpenDoor(@TempDir Path dir) {
		Game g = start(dir, 12);
		g.run("setblock 0 64 5 oak_door");
		// The door straight ahead is the one being looked at. Without force nothing opens, and
		// with force that same door opens.
		assertEquals(List.of(), g.run("/unsettling debug open_door"), "the door looked at stays");
		assertTrue(g.run("/unsettling debug open_door force")
			.contains("[block] 0 64 5 oak_door[half=lower,open=false] -> oak_door[half=lower,open=true]"));
		// A second door off to the side opens without force, and the door ahead stays shut.
		g.run("setblock -5 64 0 oak_door");
		List<String> out = g.run("/unsettling debug open_door");
		assertTrue(out.contains("[block] -5 64 0 oak_door[half=lower,open=false] -> oak_door[half=lower,open=true]"), out.toString());
		assertEquals(0, count(out, " 0 64 5 "));
	}

	@Test
	void job13Mimic(@TempDir Path dir) {
		Game g = start(dir, 13);
		assertEquals(List.of("[suggest] random, Evets, Xela, Ira, Efe, Iak, Anekam, Roon, Ynnus, Iruz"),
			g.run("suggest /unsettling debug mimic "));
		assertEquals(1, count(g.run("/unsettling debug mimic Foo"), "[spawn] mannequin"));
		String m = mannequin(g);
		assertTrue(m.contains("\"Foo\" (name shown)"), m);
		// An explicit name is shown on the mannequin, which spawns 87 to 149 blocks away, further
		// out than the sighting's 59 to 85.
		assertIn(87, 149, num(m, "dist "));
		String random = line(g.run("/unsettling debug mimic"), "[spawn] mannequin");
		assertTrue(WatchConfig.get().mimicNames.contains(random.split("\"")[1]), random);
		assertTrue(g.run("/unsettling_config set mimic.distant.enabled false", "/unsettling debug mimic")
			.contains("[chat Steve] watch: distant mimic is disabled in watch.json."));
	}

	@Test
	void job14MimicFlee(@TempDir Path dir) {
		Game g = start(dir, 14);
		g.run("/unsettling debug mimic");
		double before = num(mannequin(g), "dist ");
		g.run("/unsettling debug mimic_flee", "tick 20");
		assertTrue(num(mannequin(g), "dist ") > before + 4, "flees at once");
		assertEquals(1, count(g.run("tick 700"), "[discard] mannequin"));
	}

	@Test
	void job15ChatMessage(@TempDir Path dir) {
		Game g = start(dir, 15, "--players", "Steve,Alex");
		// With a single name and a single message the chat line is fully known.
		g.run("/unsettling_config set mimic.names Zed", "/unsettling_config set rareAmbientChatMessages boo");
		List<String> out = g.run("/unsettling debug chat_message");
		assertTrue(out.containsAll(List.of("[chat Steve] <Zed> boo", "[chat Alex] <Zed> boo")), out.toString());
		// Only the two chat lines, one per player, contain "<".
		assertEquals(2, count(out, "<"));
	}

	@Test
	void job16Bed(@TempDir Path dir) {
		List<String> out = start(dir, 16, "--players", "Steve,Alex").run("/unsettling debug bed");
		// Exactly one of the two players receives the packet, and nothing before it is printed.
		assertEquals(1, count(out, "] game_event no_respawn_block_available"), out.toString());
		assertTrue(out.get(0).startsWith("[packet Steve]") || out.get(0).startsWith("[packet Alex]"));
	}

	@Test
	void job17LoadFlash(@TempDir Path dir) {
		Game g = start(dir, 17);
		List<String> out = g.run("/unsettling debug load_flash");
		assertEquals(List.of("[packet Steve] game_event level_chunks_load_start 0.0", "[packet Steve] chunk_batch_start"),
			out.subList(0, 2));
		// The batch finish is held for 31 silent ticks and arrives on the 32nd.
		assertEquals(0, count(g.run("tick 31"), "[packet"));
		assertEquals(List.of("[packet Steve] chunk_batch_finished 0"), g.run("tick 1"));
	}

	@Test
	void job18BlockWorkSounds(@TempDir Path dir) {
		Game g = start(dir, 18);
		// The stone under the player decides which block's sounds are played.
		g.run("setblock 0 63 0 stone");
		for (String kind : List.of("break", "place")) {
			String said = line(g.run("/unsettling debug " + kind + "_sound"), "[chat Steve] /unsettling debug " + kind + "_sound ×");
			List<String> out = g.run("tick 20");
			// The announced count after × must equal the number of sounds, and no other line may
			// be printed in those 20 ticks.
			assertEquals(Long.parseLong(said.substring(said.indexOf('×') + 1)), count(out, "minecraft:block.stone." + kind + " blocks"));
			assertEquals(out.size(), count(out, "minecraft:block.stone." + kind + " blocks"), out.toString());
		}
		List<String> pickup = g.run("/unsettling debug pickup_sound", "tick 20");
		assertEquals(1, count(pickup, "[sound] minecraft:entity.item.pickup players at"), pickup.toString());
		List<String> burst = g.run("/unsettling debug break_place_sound", "tick 60");
		long n = count(burst, "[sound] minecraft:block.stone.");
		assertIn(1, 6, n);
		// Exactly one line of the burst is not a stone sound.
		assertEquals(burst.size() - 1, n, burst.toString());
	}

	@Test
	void job19LightFlicker(@TempDir Path dir) {
		Game g = start(dir, 19);
		// These four lights, among them the glowstone 8 blocks up and the one at -13 64 -5, are
		// expected to go dark.
		List<String> lit = List.of("3 64 0 glowstone", "0 64 3 torch", "0 72 0 glowstone", "-13 64 -5 glowstone");
		for (String b : lit) {
			g.run("setblock " + b);
		}
		// The torch on the top glowstone is out of range and must not be broken off.
		for (String b : List.of("10 64 10 glowstone", "0 73 0 torch", "-3 64 0 redstone_torch",
				"-3 64 2 redstone_wall_torch", "-4 64 0 fire", "-4 64 2 soul_fire", "-5 64 0 lava", "-5 64 2 lava_cauldron",
				"-6 64 0 campfire", "-6 64 2 nether_portal", "-7 64 0 end_portal", "-7 64 2 end_gateway", "-8 64 0 comparator")) {
			// The further glowstone, the torch standing on the high glowstone, and the other
			// light-giving blocks must all be left alone.
			g.run("setblock " + b);
		}
		List<String> off = g.run("/unsettling debug light_flicker");
		assertEquals(lit.size(), off.size(), off.toString());
		for (String b : lit) {
			String[] p = b.split(" ");
			String pos = "[block] " + p[0] + " " + p[1] + " " + p[2] + " ";
			assertTrue(off.contains(pos + p[3] + " -> air"), off.toString());
		}
		// The lights stay off for one tick and all four come back on the next.
		assertEquals(List.of(), g.run("tick 1"));
		List<String> back = g.run("tick 1");
		assertEquals(lit.size(), count(back, " air -> "), back.toString());
	}

	@Test
	void job20JoinMessage(@TempDir Path dir) {
		Game g = start(dir, 20, "--players", "Steve,Alex");
		List<String> out = g.run("/unsettling debug join_message");
		// The ghost's name is taken from Steve's join line and then must match Alex's line.
		String name = line(out, "[chat Steve]").replace("[chat Steve] ", "").replace(" joined the game.", "");
		assertTrue(WatchTabGhost.GHOST_NAMES.contains(name), out.toString());
		assertTrue(out.contains("[chat Alex] " + name + " joined the game."));
		// Each player receives one tab-list add packet.
		assertEquals(2, count(out, "] player_info_add " + name));
		// 1799 + 1801 = 3600 ticks, so the ghost leaves after the first 1799 ticks and before the
		// 3600th.
		assertEquals(0, count(g.run("tick 1799"), "left the game"));
		List<String> later = g.run("tick 1801");
		assertTrue(later.containsAll(List.of("[chat Steve] " + name + " left the game.", "[chat Alex] " + name + " left the game.")));
		assertEquals(2, count(later, "] player_info_remove"));
	}

	@Test
	void job21MobStare(@TempDir Path dir) {
		Game g = start(dir, 21);
		assertTrue(g.run("/unsettling debug mob_stare").contains("[chat Steve] watch: mob_stare, no mobs in range."));
		// A near cow, a zombie 60 blocks off, a cow 70 blocks off and a zombie at z -5.
		g.run("summon cow 10 64 10", "summon zombie 60 64 0", "summon cow 70 64 0", "summon zombie 0 64 -5");
		// Only the zombie at z -5 has z < 0. It gets its own NoAI before the stare, so the test
		// can check that the stare leaves it in place.
		for (Entity e : g.host.server().overworld().getAllEntities()) {
			if (e instanceof Mob m && m.getZ() < 0) {
				m.setNoAi(true);
			}
		}
		// The cow at 70 blocks is out of range, so the stare freezes three mobs: the near cow and
		// both zombies.
		assertTrue(g.run("/unsettling debug mob_stare").contains("[chat Steve] watch: mob_stare 3 mob(s)."));
		List<String> frozen = g.run("tick 19", "entities");
		String cow = line(frozen, "[entity] cow");
		assertTrue(cow.contains(" NoAI") && yawOff(cow, 0, 0) < 1, cow);
		assertTrue(line(frozen, "zombie ").contains("NoAI") && !line(frozen, " 70.00 64.00").contains("NoAI"));
		List<String> after = g.run("tick 41", "entities");
		// After 19 + 41 = 60 ticks only the zombie that was frozen beforehand still has NoAI.
		assertEquals(1, count(after, "NoAI"), after.toString());
		assertTrue(line(after, "NoAI").contains("at 0.00 64.00 -5.00"), "its own NoAI back");
	}

	@Test
	void mobStareOfTwoPlayersGivesTheMobItsOwnNoAiBack(@TempDir Path dir) {
		Game g = start(dir, 3, "--players", "Steve,Alex");
		// Alex's stare starts while Steve's is still running on the same cow. After both end the
		// cow must have its AI back, not keep the NoAI set by the first stare.
		g.run("summon cow 5 64 5", "/unsettling debug mob_stare", "tick 19", "/unsettling play mob_stare Alex");
		assertEquals(0, count(g.run("tick 100", "entities"), "NoAI"));
	}
}
