/*
 * A Runnable that shows a long toast reading "Capture error:" followed by the stored throwable's
 * message; the kind field is kept but not read by run.
 */
package app.dispatch;

import android.content.Context;
import android.widget.Toast;

/** Shows an error's message in a toast. */
public final class ErrorToastTask implements Runnable {
    public final Context context;
    public final int kind;
    public final Throwable error;

    public ErrorToastTask(Context context, int kind, Throwable error) {
        this.context = context;
        this.kind = kind;
        this.error = error;
    }

    @Override
    public final void run() {
        // A throwable without a message shows as "Capture error: null" through string
        // concatenation.
        Toast.makeText(context.getApplicationContext(), "Capture error: " + error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
