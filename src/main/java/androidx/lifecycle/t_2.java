package androidx.lifecycle;

/**
 * Receives each lifecycle event together with the owner that emitted it.
 */
public interface t_2 {
   void a(LifecycleOwner source, Lifecycle.Event event);
}
