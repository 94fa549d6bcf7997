package logging;

import android.util.Log;

/** Logs the requests that a dependency holder refuses; the holder then answers null. */
public final class DependencyLogger {
    public static void report(String prefix, Object key, String suffix) {
        reportMessage(prefix + key + suffix);
    }

    public static void reportMessage(String message) {
        Log.w("DependencyLogger", message);
    }
}
