/*
 * Checks that PriorityMapping turns each Priority into a number and back to the same constant,
 * that HIGHEST gives 2, and that an unmapped number gives null and logs a message.
 */
package work.priority;

import static org.junit.Assert.*;

import delivery.Priority;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PriorityMappingTest {
    @Test
    public void mapsBothWaysAndLogsUnknownValuesAsNull() {
        assertEquals(2, PriorityMapping.priorityToValue(Priority.HIGHEST));
        for (Priority priority : Priority.values()) {
            assertSame(priority, PriorityMapping.valueToPriority(PriorityMapping.priorityToValue(priority)));
        }
        assertNull(PriorityMapping.valueToPriority(7));
        // ShadowLog collects android.util.Log calls, so this reads back the line that the unknown
        // value 7 produced.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Unknown Priority for value 7")));
    }
}
