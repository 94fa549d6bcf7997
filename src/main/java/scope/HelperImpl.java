package scope;

import androidx.lifecycle.w0_2;

import messaging.MessengerHelper;

/** The message codec of a web-view registrar (w0_2 role 3). */
public final class HelperImpl implements MessengerHelper {
    public final w0_2 registrar;

    public HelperImpl(w0_2 registrar) {
        this.registrar = registrar;
    }
}
