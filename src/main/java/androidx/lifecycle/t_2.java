package androidx.lifecycle;

/**
 * Receives each lifecycle event together with the owner that emitted it.
 */
public interface t_2 {
   void a(u_2 source, m_2 event);
}
