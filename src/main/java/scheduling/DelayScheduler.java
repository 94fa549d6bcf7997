package scheduling;

/** Schedules delayed runs; held by {@link work.delay.DelayedWorkTracker}. */
public interface DelayScheduler {
}
