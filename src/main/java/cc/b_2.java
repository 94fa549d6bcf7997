package cc;

import vb.l_2;

/**
 * Combines c_2 and l_2 and adds a lookup that takes one receiver.
 */
public interface b_2 extends c_2, l_2 {
    Object get(Object receiver);
}
