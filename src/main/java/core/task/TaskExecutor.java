/*
 * Lazily builds one process-wide instance that owns the shared four-thread pool. Its static
 * executor posts work to the main thread.
 */
package core.task;

import base.StreamUtils;

public final class TaskExecutor extends StreamUtils {
    public static final SwitchingExecutor mainThreadExecutor;
    public static volatile TaskExecutor instance;

    public final DefaultTaskExecutor defaultExecutor;

    static {
        mainThreadExecutor = new SwitchingExecutor(2);
    }

    public TaskExecutor() {
        this.defaultExecutor = new DefaultTaskExecutor();
    }

    /**
     * Returns the singleton instance of this class
     *
     * @return the singleton TaskExecutor.
     */
    public static TaskExecutor getInstance() {
        // Double-checked locking: the volatile read skips the lock once the instance is set, and
        // the second check inside the lock ensures only one is built.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }
}
