// Stand-in for the push SDK's logger (outside library code).
package f6;

import android.util.Log;

/** Writes the SDK's log lines to android.util.Log. */
public final class c_2 {
    public static final c_2 a_4 = new c_2();

    public static void b(c6.a_2 level, String message, Throwable error) {
        Log.println(level.priority, "PushSdk", error == null ? message : message + "\n" + Log.getStackTraceString(error));
    }
}
