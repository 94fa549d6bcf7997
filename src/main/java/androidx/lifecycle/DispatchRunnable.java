/*
 * Forwards one lifecycle event to a registry when run; the flag g makes every run after the first
 * do nothing.
 */
package androidx.lifecycle;

public final class DispatchRunnable implements Runnable {
   public final Lifecycle.Event f;
   public final LifecycleRegistry e;
   public boolean g = false;

   public DispatchRunnable(LifecycleRegistry registry, Lifecycle.Event event) {
      registry.getClass();
      event.getClass();
      this.e = registry;
      this.f = event;
   }

   public final void run() {
      if (!this.g) {
         this.e.handleLifecycleEvent(this.f);
         this.g = true;
      }
   }
}
