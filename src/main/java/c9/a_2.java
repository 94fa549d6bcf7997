package c9;

import mb.d_2;

import ob.c_2;

import org.json.JSONException;

/**
 * Holds the resume state for one suspended call into the owning b_2.
 */
public final class a_2 extends c_2 {
    public Object h;
    public int j;
    public final b_2 i;

    public a_2(b_2 owner, d_2 completion) {
        super(completion);
        this.i = owner;
    }

    @Override
    public final Object i(Object obj) throws JSONException {
        // Stored so the re-entered call can read the result.
        this.h = obj;
        // flag the call as resumed before re-entering it
        this.j |= Integer.MIN_VALUE;
        return this.i.a(null, null, null, this);
    }
}
