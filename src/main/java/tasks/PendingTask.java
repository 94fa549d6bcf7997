package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** A result that is set once; continuations added before or after run when it is there. */
public final class PendingTask {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private Object result;

    public synchronized Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        List<Runnable> ready;
        synchronized (this) {
            this.result = result;
            complete = true;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable runnable : ready) {
            runnable.run();
        }
    }

    /** A task that the continuation completes, on the executor, once this one is complete. */
    public PendingTask continueWith(Executor executor, TaskContinuation continuation) {
        PendingTask next = new PendingTask();
        Runnable step = () -> executor.execute(() -> next.setResult(continuation.apply(this)));
        synchronized (this) {
            if (!complete) {
                waiting.add(step);
                return next;
            }
        }
        step.run();
        return next;
    }
}
