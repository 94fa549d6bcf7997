/*
 * Maps Priority constants to integer codes and back. Both tables are built once in the static
 * initializer. Lookups that miss are logged and give 0 or null.
 */
package work.priority;

import android.util.SparseArray;

import deps.DependencyLogger;

import java.util.HashMap;
import java.util.Iterator;

import delivery.Priority;

public abstract class PriorityMapping {
    public static final SparseArray priorityByValue;
    public static final HashMap valueByPriority;

    static {
        priorityByValue = new SparseArray();
        HashMap hashMap = new HashMap();
        valueByPriority = hashMap;
        // DEFAULT maps to 0, VERY_LOW to 1 and HIGHEST to 2; the reverse table is filled from
        // these entries.
        hashMap.put(Priority.DEFAULT, 0);
        hashMap.put(Priority.VERY_LOW, 1);
        hashMap.put(Priority.HIGHEST, 2);
        Iterator it = hashMap.keySet().iterator();
        while (it.hasNext()) {
            Priority priority = (Priority) it.next();
            // HashMap iteration order is unspecified, and SparseArray.append still stores keys
            // that arrive out of order correctly.
            priorityByValue.append(((Integer) valueByPriority.get(priority)).intValue(), priority);
        }
    }

    public static int priorityToValue(Priority priority) {
        Integer num = (Integer) valueByPriority.get(priority);
        if (num != null) {
            return num.intValue();
        }
        // An unmapped priority is logged and returns 0, the same code as DEFAULT.
        DependencyLogger.logMissing(priority, "PriorityMapping is missing known Priority value ");
        return 0;
    }

    public static Priority valueToPriority(int value) {
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority != null) {
            return priority;
        }
        DependencyLogger.log("Unknown Priority for value " + value);
        // An unknown code, such as 3, is logged and returns null, so callers must handle null.
        return null;
    }
}
