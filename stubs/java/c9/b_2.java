// Stand-in for the push SDK's owner of the c9.a_2 continuation (outside library code).
package c9;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Owns a suspend call that a_2 re-enters when it resumes. */
public class b_2 {
    /** The suspend call; the stand-in has no work to do and completes at once. */
    public Object a(Object first, Object second, Object third, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
