package config;

import transport.TransportContext;
import transport.TransportEvent;

/** Keeps transport events for their backend until they are sent. */
public interface ConfigSource {
    void persist(TransportContext context, TransportEvent event);
}
