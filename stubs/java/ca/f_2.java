// Stand-in for the push SDK's JWT event owner (outside library code).
package ca;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function1;

/** Owns the listeners its JWT events are fired on. */
public class f_2 {
    public final Listeners e = new Listeners();

    /** The subscribed listeners; {@link #a} fires one event on each. */
    public static final class Listeners {
        public final List<a_2> subscribers = new CopyOnWriteArrayList<>();

        public void a(Function1 event) {
            for (a_2 listener : subscribers) {
                event.invoke(listener);
            }
        }
    }
}
