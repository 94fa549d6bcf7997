/*
 * Re-dispatches the stored intent through IntentDispatcher when a pending task's result is 402,
 * and otherwise passes the task through unchanged. The context, intent and retry flag captured at
 * construction are handed to that dispatch.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;

import core.task.SwitchingExecutor;
import platform.SdkVersion;
import plugin.SwitchingContinuation;
import tasks.PendingTask;
import tasks.TaskContinuation;

public final class AuthRetryContinuation implements TaskContinuation {
    public final Context context;
    public final Intent intent;
    public final boolean allowRetry;

    public AuthRetryContinuation(Context context, Intent intent, boolean allowRetry) {
        this.context = context;
        this.intent = intent;
        this.allowRetry = allowRetry;
    }

    @Override
    public final Object apply(PendingTask task) {
        // On an unsupported SDK the task is returned as is, before its result is read.
        if (!SdkVersion.isSupported()) {
            return task;
        }

        // Only a result of 402 is dispatched again.
        if (((Integer) task.getResult()).intValue() != 402) {
            return task;
        }

        return IntentDispatcher.dispatch(this.context, this.intent, this.allowRetry).continueWith(new SwitchingExecutor(1), new SwitchingContinuation(2));
    }
}
