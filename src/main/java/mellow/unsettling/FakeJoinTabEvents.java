/*
 * Runs one schedule of fake tab-list events held in a single static next-event tick, where
 * Integer.MAX_VALUE means nothing is scheduled. reset must run with the feature enabled before
 * tick can fire; tick then calls WatchTabGhost.spawn once the server tick count reaches the target
 * and schedules the next one from the configured range. With no player online it waits 200 ticks
 * and checks again.
 */
package mellow.unsettling;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Fires a fake tab-list join, and its later leave, at random intervals.
 */
public final class FakeJoinTabEvents {

    private static int nextEventTick = Integer.MAX_VALUE;

    private FakeJoinTabEvents() {
    }

    public static void clear() {
        nextEventTick = Integer.MAX_VALUE;
    }

    public static void reset(MinecraftServer server) {
        if (!WatchConfig.get().fakeJoinTabEventsEnabled) {
            nextEventTick = Integer.MAX_VALUE;
            return;
        }
        scheduleNext(server, server.overworld().getRandom());
    }

    public static void tick(MinecraftServer server) {
        WatchConfig cfg = WatchConfig.get();
        if (!cfg.fakeJoinTabEventsEnabled) {
            return;
        }
        int now = server.getTickCount();
        if (now < nextEventTick) {
            return;
        }
        RandomSource rnd = server.overworld().getRandom();
        ServerPlayer pick = WatchPlayerPick.randomOnline(server, rnd);
        if (pick == null) {
            nextEventTick = now + 200;
            return;
        }

        WatchTabGhost.spawn(server, pick.getRandom());
        scheduleNext(server, rnd);
    }

    private static void scheduleNext(MinecraftServer server, RandomSource rnd) {
        WatchConfig cfg = WatchConfig.get();
        ServerLevel overworld = server.overworld();
        int lo = cfg.fakeJoinTabEventsMinTicks;
        // The upper bound is kept above the lower one, and checked again after the mood shortens
        // both, so the range is never empty.
        int hi = Math.max(lo + 1, cfg.fakeJoinTabEventsMaxTicks);
        lo = WatchAmbientMood.quickerByOneTick(lo, overworld);
        hi = WatchAmbientMood.quickerByOneTick(hi, overworld);
        if (hi <= lo) {
            hi = lo + 1;
        }
        // The draw is inclusive of hi: lo 1200 and hi 2400 place the next event 1200 to 2400 ticks
        // from now.
        nextEventTick = server.getTickCount() + lo + rnd.nextInt(hi - lo + 1);
    }
}
