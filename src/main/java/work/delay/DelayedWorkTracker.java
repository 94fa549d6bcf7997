/*
 * Holds a work scheduler, a delay clock, a log tag and a map of scheduled work, which starts
 * empty.
 */
package work.delay;

import scheduling.DelayScheduler;

import worklog.WorkLogger;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final String TAG;

    public final WorkScheduler scheduler;
    public final DelayScheduler clock;
    public final HashMap scheduledWork;

    static {
        // The tag is built once for all instances.
        TAG = WorkLogger.makeTag("DelayedWorkTracker");
    }

    public DelayedWorkTracker(WorkScheduler scheduler, DelayScheduler clock) {
        this.scheduler = scheduler;
        this.clock = clock;
        this.scheduledWork = new HashMap();
    }
}
