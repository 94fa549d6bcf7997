/*
 * Exercises three things: b_2's companion mapping from a nullable boolean to a requirement, e_2's
 * handling of a v_2 whose L and M hold a waiting identity and its pending fetch, and d_2 invoked
 * on an f_2 with and without subscribers.
 */
package ca;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import k6.v_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwtEventsTest {
    @Test
    public void companionMapsBooleanToRequirement() {
        assertSame(b_2.UNKNOWN, b_2.a_2.a(null));
        assertSame(b_2.NOT_REQUIRED, b_2.a_2.a(false));
        assertSame(b_2.REQUIRED, b_2.a_2.a(true));
    }

    @Test
    public void refreshRetriesOnlyTheFetchWaitingForThatIdentity() throws Exception {
        m4.b_2 pending = new m4.b_2();
        CountDownLatch fetched = new CountDownLatch(1);
        // fetchMessages counts down only when handed the very object left in M, so the latch
        // proves the retry reuses the pending fetch.
        v_2 manager = new v_2() {
            @Override
            public void fetchMessages(m4.b_2 data) {
                if (data == pending) fetched.countDown();
            }
        };
        manager.L = "alice";
        manager.M = pending;
        // A refresh for a different identity must leave both fields untouched.
        new e_2("bob").invoke(manager);
        assertEquals("alice", manager.L);
        assertSame(pending, manager.M);
        new e_2("alice").invoke(manager);
        assertNull(manager.L);
        assertNull(manager.M);
        // The retried fetch may arrive off this thread, so the test waits on the latch with a five
        // second bound.
        assertTrue(fetched.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void invalidationFiresItsLambdaOnEachListener() {
        f_2 owner = new f_2();
        // With no subscribers the invocation completes without throwing.
        new d_2(owner, "alice", null).invoke(null);
        owner.e.subscribers.add(new v_2());
        // c_2's cast fails for every listener.
        assertThrows(ClassCastException.class, () -> new d_2(owner, "alice", null).invoke(null));
    }
}
