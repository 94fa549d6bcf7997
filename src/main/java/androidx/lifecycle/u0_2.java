package androidx.lifecycle;

public final class u0_2 implements Runnable {
   public final m_2 f;
   public final w_2 e;
   public boolean g = false;

   public u0_2(w_2 registry, m_2 event) {
      registry.getClass();
      event.getClass();
      this.e = registry;
      this.f = event;
   }

   /**
    * Forwards the event to the registry at most once; later runs do nothing.
    */
   public final void run() {
      if (!this.g) {
         this.e.e(this.f);
         this.g = true;
      }
   }
}
