package ca;

import vb.l_2;

import wb.i_2;

public final class c_2 extends i_2 implements l_2 {
    /**
     * The owner and key arguments are ignored; only the arity 1 is passed up.
     */
    public c_2(f_2 owner, String key) {
        super(1);
    }

    @Override
    public final Object g(Object obj) {
        // always fails
        throw new ClassCastException();
    }
}
