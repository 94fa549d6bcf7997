/*
 * Combines c_2 and Function1, adding get, which takes a receiver and returns an Object.
 */
package cc;

import kotlin.jvm.functions.Function1;

public interface b_2 extends c_2, Function1 {
    Object get(Object receiver);
}
