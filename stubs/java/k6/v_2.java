// Stand-in for the push SDK's in-app messages manager (outside library code).
package k6;

import ca.a_2;

/** Keeps the in-app-message fetch that waits for a JWT: the identity (L) and its data (M). */
public class v_2 implements a_2 {
    public String L;
    public m4.b_2 M;

    /** Fetches the in-app messages for the given data; the stand-in has no message backend. */
    public void fetchMessages(m4.b_2 data) {
    }
}
