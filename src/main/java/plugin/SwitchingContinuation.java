package plugin;

import tasks.PendingTask;
import tasks.TaskContinuation;

/** A continuation that passes the finished task's result on; kind tells its users apart. */
public final class SwitchingContinuation implements TaskContinuation {
    public final int kind;

    public SwitchingContinuation(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(PendingTask task) {
        return task.getResult();
    }
}
