/*
 * Callback that takes a manager and checks whether it has a fetch parked while waiting on the
 * given identity. The waited-for identity is in L and the pending request in M. On a match, both
 * are cleared before the retry is launched on the IO dispatcher, so a second callback finds
 * nothing to start.
 */
package ca;

import k6.v_2;
import k6.y_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class e_2 extends Lambda implements Function1 {
    public final String f;

    public e_2(String identity) {
        super(1);
        this.f = identity;
    }

    @Override
    public final Object invoke(Object obj) {
        a_2 target = (a_2) obj;
        String identity = this.f;
        // The cast assumes the argument is a v_2, so any other a_2 throws ClassCastException.
        v_2 manager = (v_2) target;
        String waitingFor = manager.L;
        m4.b_2 pending = manager.M;
        // retry only the fetch that was waiting for this identity
        if (waitingFor != null && waitingFor.equals(identity) && pending != null) {
            manager.L = null;
            manager.M = null;
            String message = "InAppMessagesManager: JWT refreshed for " + identity + ", retrying IAM fetch";
            f6.c_2 logger = f6.c_2.a_4;
            f6.c_2.b(c6.a_2.INFO, message, null);
            // Launched in GlobalScope, so the retry is not awaited here and is not tied to the
            // caller.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new y_2(manager, pending, null));
        }
        return Unit.INSTANCE;
    }
}
