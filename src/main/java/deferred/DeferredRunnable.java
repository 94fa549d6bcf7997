package deferred;

import com.onesignal.core.internal.application.impl.a_2;

/** Work that a service runs later, on its own schedule. */
public final class DeferredRunnable implements Runnable {
    public final a_2 service;
    public final Runnable runnable;
    public final a_2 source;

    public DeferredRunnable(a_2 service, Runnable runnable, a_2 source) {
        this.service = service;
        this.runnable = runnable;
        this.source = source;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
