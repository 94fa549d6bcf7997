package core.task;

import android.os.Looper;

import java.util.concurrent.Executor;

public final class SwitchingExecutor implements Executor {
    public final int mode;

    public SwitchingExecutor(int i2) {
        this.mode = i2;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Mode 0 queues the task on the shared four-thread pool, mode 2 posts it to the main thread;
        // any other mode runs it inline on the caller's thread.
        switch (this.mode) {
            case 0:
                TaskExecutor.getInstance().defaultExecutor.threadPool.execute(runnable);
                break;
            case 2:
                DefaultTaskExecutor.createHandler(Looper.getMainLooper()).post(runnable);
                break;
            default:
                runnable.run();
                break;
        }
    }
}
