/*
 * Bundles one decorated event, its transport context and the component bundle so the store write
 * can run later as a plain Runnable.
 */
package app.dispatch;

import bundle.ComponentBundle;
import transport.TransportContext;
import transport.TransportEvent;

/** Stores a decorated event for its backend; kind 1 is the scheduler's use. */
public final class ScheduleTask implements Runnable {
    public final ComponentBundle bundle;
    public final TransportContext context;
    public final TransportEvent event;
    public final int kind;

    public ScheduleTask(ComponentBundle bundle, TransportContext context, TransportEvent event, int kind) {
        this.bundle = bundle;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Writes through bundle.store only; the bundle's otherStore is not touched here.
        bundle.store.persist(context, event);
    }
}
