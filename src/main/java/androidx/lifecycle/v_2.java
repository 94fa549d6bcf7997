package androidx.lifecycle;

public final class v_2 {
   public n_2 a;
   public t_2 b;

   /**
    * The observer sees the lower of the old and target state, then the target afterwards.
    */
   public final void a(u_2 source, m_2 event) {
      n_2 newState = event.a();
      n_2 current = this.a;
      current.getClass();
      if (newState.compareTo(current) < 0) {
         current = newState;
      }

      this.a = current;
      this.b.a(source, event);
      this.a = newState;
   }
}
