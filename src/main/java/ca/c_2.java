/*
 * One-argument function that ignores its owner and key and throws ClassCastException whenever
 * invoked.
 */
package ca;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class c_2 extends Lambda implements Function1 {
    public c_2(f_2 owner, String key) {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // always fails
        throw new ClassCastException();
    }
}
