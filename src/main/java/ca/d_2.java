/*
 * Suspend lambda that passes a new c_2, built from the owner and key, to the owner's e.a. That c_2
 * throws when invoked. invoke makes a fresh copy bound to the given continuation and runs its body
 * once.
 */
package ca;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class d_2 extends SuspendLambda implements Function1<Object, Object> {
    public final f_2 i;
    public final String j;

    public d_2(f_2 owner, String key, Continuation completion) {
        super(1, completion);
        this.i = owner;
        this.j = key;
    }

    @Override
    public final Object invoke(Object obj) {
        d_2 call = new d_2(this.i, this.j, (Continuation) obj);
        Unit unit = Unit.INSTANCE;
        // The body completes without suspending, so returning Unit here matches what invokeSuspend
        // gives.
        call.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value is a failed Result.
        ResultKt.throwOnFailure(obj);
        f_2 owner = this.i;
        owner.e.a(new c_2(owner, this.j));
        return Unit.INSTANCE;
    }
}
