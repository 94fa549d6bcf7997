/*
 * Forwards lifecycle events to an observer. During the callback the tracked state is held at the
 * lower of the old state and the event's target state, and afterwards it is set to the target.
 */
package androidx.lifecycle;

public final class v_2 {
   public Lifecycle.State a;
   public LifecycleEventObserver b;

   public final void a(LifecycleOwner source, Lifecycle.Event event) {
      Lifecycle.State newState = event.getTargetState();
      Lifecycle.State current = this.a;
      current.getClass();
      if (newState.compareTo(current) < 0) {
         current = newState;
      }

      this.a = current;
      this.b.onStateChanged(source, event);
      this.a = newState;
   }
}
