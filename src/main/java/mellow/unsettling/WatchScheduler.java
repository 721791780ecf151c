package mellow.unsettling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/** Delayed actions run on a later server tick (footsteps, sound repeats). */
public final class WatchScheduler {
	/**
	 * dueTick is an absolute server tick count.
	 */
	private record Job(int dueTick, Runnable run) {}

	private static final List<Job> JOBS = new ArrayList<>();

	public static void schedule(MinecraftServer server, int delayTicks, Runnable run) {
		synchronized (JOBS) {
			// A delay of 0 is already due at the next tick() call, which during a tick is the end
			// of that same tick.
			JOBS.add(new Job(server.getTickCount() + delayTicks, run));
		}
	}

	public static void tick(MinecraftServer server) {
		int now = server.getTickCount();
		synchronized (JOBS) {
			// A copy is walked, so a job may schedule a follow-up job while it runs.
			Iterator<Job> it = new ArrayList<>(JOBS).iterator();
			while (it.hasNext()) {
				Job job = it.next();
				if (now >= job.dueTick) {
					try {
						// A throwing job is still removed, so it never retries every tick.
						job.run.run();
					} catch (Exception e) {
						WatchMod.LOGGER.warn("A scheduled job failed", e);
					}
					JOBS.remove(job);
				}
			}
		}
	}

	public static void clear() {
		synchronized (JOBS) {
			JOBS.clear();
		}
	}
}
