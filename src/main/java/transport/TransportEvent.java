package transport;

import java.util.Map;

/** An event to send, with the metadata its backend adds. */
public final class TransportEvent {
    public final Object payload;
    public final Map<String, String> metadata;

    public TransportEvent(Object payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }
}
