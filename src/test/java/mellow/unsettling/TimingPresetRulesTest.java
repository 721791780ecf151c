/*
 * Checks WatchTimingPresets.apply against WatchConfig, reading numeric fields by name through
 * reflection. PAIRS holds min and max field names in adjacent slots, and assertMinBelowMax walks
 * it two at a time. turnedAround parses JSON in which every pair is inverted and some fields
 * outside the packs hold odd values. That shows both what a pack writes and what clampAll repairs
 * afterwards. A pack applied over defaults is also compared with the same pack applied over a
 * clamped turned-around config.
 */
package mellow.unsettling;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.Test;

/** CUSTOM and null leave the config alone; every other pack marks the timings tweaked and keeps Min below Max. */
class TimingPresetRulesTest {
	/**
	 * Must keep an even length, with each min at an even index and its max right after. Each name
	 * must be a public field of WatchConfig, or field() fails the test.
	 */
	private static final String[] PAIRS = {
		"rareAmbientChatMinTicks", "rareAmbientChatMaxTicks",
		"ambientRareBedEventMinTicks", "ambientRareBedEventMaxTicks",
		"ambientRareLoadFlashMinTicks", "ambientRareLoadFlashMaxTicks",
		"ambientBlockWorkSessionMinTicks", "ambientBlockWorkSessionMaxTicks",
		"fakeJoinTabEventsMinTicks", "fakeJoinTabEventsMaxTicks",
		"ambientLightFlickerMinTicks", "ambientLightFlickerMaxTicks",
		"ambientMobStareMinTicks", "ambientMobStareMaxTicks",
		"crashMimicMinTicksBetween", "crashMimicMaxTicksBetween",
		"crashMimicFarMinBlocks", "crashMimicFarMaxBlocks",
		"crashMimicStareTicksMin", "crashMimicStareTicksMax",
		"sightingMinDistance", "sightingMaxDistance",
		"mimicAwarenessMidBlocks", "mimicAwarenessFarBlocks",
	};

	private static double field(WatchConfig c, String name) {
		try {
			// getField sees public fields only. The value is boxed and widened to double, so int
			// and float fields compare the same way.
			return ((Number) WatchConfig.class.getField(name).get(c)).doubleValue();
		} catch (ReflectiveOperationException e) {
			// A misspelled or non-public name fails the test instead of being skipped.
			throw new AssertionError(e);
		}
	}

	private static void assertMinBelowMax(WatchConfig c, String when) {
		for (int i = 0; i < PAIRS.length; i += 2) {
			// A strict comparison, so a min equal to its max counts as a failure.
			assertTrue(field(c, PAIRS[i]) < field(c, PAIRS[i + 1]),
					when + ": " + PAIRS[i] + " " + field(c, PAIRS[i]) + " !< " + PAIRS[i + 1] + " " + field(c, PAIRS[i + 1]));
		}
	}

	/** Every ordered pair turned around, and an odd value in each field no pack touches. */
	private static WatchConfig turnedAround() {
		return WatchConfig.gson().fromJson("""
				{"configVersion":13, "rareAmbientChatMinTicks":9000000, "rareAmbientChatMaxTicks":300,
				 "ambientRareBedEventMinTicks":9000000, "ambientRareBedEventMaxTicks":300,
				 "ambientRareLoadFlashMinTicks":9000000, "ambientRareLoadFlashMaxTicks":300,
				 "ambientBlockWorkSessionMinTicks":1500000, "ambientBlockWorkSessionMaxTicks":300,
				 "fakeJoinTabEventsMinTicks":9000000, "fakeJoinTabEventsMaxTicks":700,
				 "ambientLightFlickerMinTicks":9000000, "ambientLightFlickerMaxTicks":300,
				 "ambientMobStareMinTicks":9000000, "ambientMobStareMaxTicks":300,
				 "crashMimicMinTicksBetween":9000000, "crashMimicMaxTicksBetween":500,
				 "crashMimicStareTicksMin":90000, "crashMimicStareTicksMax":130,
				 "crashMimicFarMinBlocks":90, "crashMimicFarMaxBlocks":20,
				 "sightingMinDistance":90, "sightingMaxDistance":20,
				 "mimicAwarenessMidBlocks":90, "mimicAwarenessFarBlocks":20,
				 "distantMinDistance":77, "crashMimicStingerVolume":9.5, "modEnabled":false}""", WatchConfig.class);
	}

	@Test
	void customAndNullChangeNothingAndKeepTheTweakFlag() {
		// The null pack is tried as well as CUSTOM.
		for (WatchTimingPresets.Pack pack : new WatchTimingPresets.Pack[] {WatchTimingPresets.Pack.CUSTOM, null}) {
			for (boolean tweaked : new boolean[] {false, true}) {
				WatchConfig c = turnedAround();
				// Both flag values are tried, to show apply leaves the flag as it found it.
				c.crashMimicTimingTweaked = tweaked;
				// Comparing the full Gson serialisation catches a change to any serialised field,
				// not just the timings.
				String before = WatchConfig.gson().toJson(c);
				WatchTimingPresets.apply(c, pack);
				assertEquals(before, WatchConfig.gson().toJson(c), pack + " with tweaked " + tweaked);
			}
		}
	}

	@Test
	void everyOtherPackSetsTheFlagAndKeepsMinBelowMaxAfterClamping() {
		// values() includes CUSTOM, which the first test covers, so it is skipped here.
		for (WatchTimingPresets.Pack pack : WatchTimingPresets.Pack.values()) {
			if (pack == WatchTimingPresets.Pack.CUSTOM) {
				continue;
			}
			// From the defaults: the pack's own pairs are ordered, before and after clamping.
			WatchConfig fromDefaults = new WatchConfig();
			// Clamped before apply, so the pack starts from the same normalised state a loaded
			// config would have.
			fromDefaults.clampAll();
			WatchTimingPresets.apply(fromDefaults, pack);
			assertTrue(fromDefaults.crashMimicTimingTweaked, pack.name());
			assertMinBelowMax(fromDefaults, pack + " as applied");
			fromDefaults.clampAll();
			assertMinBelowMax(fromDefaults, pack + " after clampAll");
			assertTrue(fromDefaults.crashMimicTimingTweaked, pack + " keeps the flag through clampAll");
			// The hit counts are not in PAIRS and may be equal, hence <= here.
			assertTrue(fromDefaults.ambientBlockWorkMinHits <= fromDefaults.ambientBlockWorkMaxHits, pack.name());

			// From a config with every pair turned around: clampAll puts right what the pack leaves alone.
			WatchConfig odd = turnedAround();
			WatchTimingPresets.apply(odd, pack);
			assertTrue(odd.crashMimicTimingTweaked, pack.name());
			// 77, 9.5 and false come straight from turnedAround, so matching them proves the pack
			// wrote none of these fields.
			assertEquals(77, odd.distantMinDistance, pack + " leaves distances alone");
			assertEquals(9.5F, odd.crashMimicStingerVolume, 1e-6, pack + " leaves the stinger volume alone");
			assertFalse(odd.modEnabled, pack + " leaves switches alone");
			odd.clampAll();
			assertMinBelowMax(odd, pack + " over a turned-around config, after clampAll");

			// Applying the pack again over the other result gives the same timings.
			WatchConfig again = turnedAround();
			again.clampAll();
			WatchTimingPresets.apply(again, pack);
			again.clampAll();
			// Equal results from both starting points show that, for these four fields, the
			// outcome depends only on the pack. The doubles are compared exactly.
			for (String f : new String[] {"distantRollEveryTicks", "mimicStareTicksToFlee", "crashMimicMinTicksBetween", "rareAmbientChatMinTicks"}) {
				assertEquals(field(fromDefaults, f), field(again, f), pack + " " + f);
			}
		}
	}
}
