package app.dispatch;

import android.content.Context;
import android.content.Intent;

import tasks.PendingTask;

/** Hands an intent to the service it names. */
public final class IntentDispatcher {
    /**
     * Completes with -1 when the service started, 404 when no service takes the intent and 402 when
     * the platform refuses a start from the background. With allowRetry a refused start is tried
     * once more as a foreground service start.
     */
    public static PendingTask dispatch(Context context, Intent intent, boolean allowRetry) {
        int code;
        try {
            code = context.startService(intent) != null ? -1 : 404;
        } catch (IllegalStateException refused) {
            code = 402;
        }
        if (code == 402 && allowRetry) {
            try {
                code = context.startForegroundService(intent) != null ? -1 : 404;
            } catch (IllegalStateException refused) {
                // still refused: 402 stands
            }
        }
        PendingTask task = new PendingTask();
        task.setResult(code);
        return task;
    }
}
