package work.delay;

/** Schedules work; held by {@link DelayedWorkTracker}. */
public interface WorkScheduler {
}
