// Stand-in for the push SDK's log level (outside library code).
package c6;

import android.util.Log;

/** A log level and its android.util.Log priority. */
public enum a_2 {
    INFO(Log.INFO);

    public final int priority;

    a_2(int priority) {
        this.priority = priority;
    }
}
