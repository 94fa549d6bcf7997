/*
 * Checks that a_2's invokeSuspend passes itself as the continuation to its owner's four-argument
 * a, returns that call's value, and keeps the incoming result in h.
 */
package c9;

import static org.junit.Assert.*;

import kotlin.coroutines.Continuation;
import org.junit.Test;

public class ResumeTest {
    @Test
    public void resumingReentersTheOwnerWithTheResultAndFlag() {
        Object[] seen = new Object[1];
        b_2 owner = new b_2() {
            @Override
            public Object a(Object first, Object second, Object third, Continuation continuation) {
                seen[0] = continuation;
                return "done";
            }
        };
        a_2 call = new a_2(owner, null);
        assertEquals("done", call.invokeSuspend("result"));
        assertSame(call, seen[0]);
        assertEquals("result", call.h);
        // Integer.MIN_VALUE masks only the sign bit of j, which must be set once the call has
        // resumed.
        assertNotEquals(0, call.j & Integer.MIN_VALUE);
    }
}
