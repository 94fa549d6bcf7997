/*
 * Resumption frame for the owner's suspending method a: invokeSuspend records the resumed value
 * and calls a again with this object as its continuation.
 */
package c9;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class a_2 extends ContinuationImpl {
    /**
     * Holds the value delivered on resumption.
     */
    public Object h;
    public int j;
    public final b_2 i;

    public a_2(b_2 owner, Continuation completion) {
        super(completion);
        this.i = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.h = obj;
        // flag the call as resumed before re-entering it
        this.j |= Integer.MIN_VALUE;
        return this.i.a(null, null, null, this);
    }
}
