package tasks;

/** Turns a finished task into the result of the task that follows it. */
public interface TaskContinuation {
    Object apply(PendingTask task);
}
