package ca;

import ib.w_2;

import ob.g_2;

import vb.l_2;

public final class d_2 extends g_2 implements l_2 {
    public final f_2 i;
    public final String j;

    public d_2(f_2 owner, String key, mb.d_2 completion) {
        super(1, completion);
        this.i = owner;
        this.j = key;
    }

    @Override
    public final Object g(Object obj) {
        // Each invocation builds a fresh call, so no state is shared, and runs it directly with
        // the unit value.
        d_2 call = new d_2(this.i, this.j, (mb.d_2) obj);
        w_2 unit = w_2.a;
        call.i(unit);
        return unit;
    }

    @Override
    public final Object i(Object obj) {
        ib.a_2.d(obj);
        f_2 owner = this.i;
        // Passes a new c_2 built from this owner and key to the owner's e field.
        owner.e.a(new c_2(owner, this.j));
        return w_2.a;
    }
}
