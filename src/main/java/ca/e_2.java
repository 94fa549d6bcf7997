package ca;

import a0.b0_2;

import ib.w_2;

import k6.v_2;
import k6.y_2;

import vb.l_2;

import wb.i_2;

public final class e_2 extends i_2 implements l_2 {
    public final String f;

    public e_2(String identity) {
        super(1);
        this.f = identity;
    }

    @Override
    public final Object g(Object obj) {
        // The argument must be a v_2; any other a_2 fails the cast.
        a_2 target = (a_2) obj;
        String identity = this.f;
        v_2 manager = (v_2) target;
        String waitingFor = manager.L;
        m4.b_2 pending = manager.M;
        // retry only the fetch that was waiting for this identity
        if (waitingFor != null && waitingFor.equals(identity) && pending != null) {
            // Both fields are cleared before retrying, so a second refresh for the same identity
            // does not retry again.
            manager.L = null;
            manager.M = null;
            String message = b0_2.k("InAppMessagesManager: JWT refreshed for ", identity, ", retrying IAM fetch");
            f6.c_2 logger = f6.c_2.a_4;
            f6.c_2.b(c6.a_2.INFO, message, null);
            q1.f_2.V(true, new y_2(manager, pending, null));
        }
        return w_2.a;
    }
}
