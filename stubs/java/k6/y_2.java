// Stand-in for the push SDK's in-app-message fetch retry (outside library code).
package k6;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Suspend block that fetches the manager's in-app messages again with the pending data. */
public final class y_2 extends SuspendLambda implements Function2<Object, Object, Object> {
    private final v_2 manager;
    private final m4.b_2 pending;

    public y_2(v_2 manager, m4.b_2 pending, Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.pending = pending;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new y_2(manager, pending, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((y_2) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        manager.fetchMessages(pending);
        return Unit.INSTANCE;
    }
}
