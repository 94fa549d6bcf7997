package deps;

import android.util.Log;

/** Logs values that a lookup table does not know. */
public final class DependencyLogger {
    private static final String TAG = "DependencyLogger";

    private DependencyLogger() {
    }

    public static void logMissing(Object value, String message) {
        log(message + value);
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }
}
