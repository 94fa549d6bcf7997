// Stand-in for the Flutter engine's binary messenger (the embedding is not served by a registry).
package messaging;

import bridge.ReplyHandler;

/** Delivers a message on a named channel to the Dart side, which answers through the reply. */
public interface ComponentFactory {
    void send(String channel, Object message, ReplyHandler reply);
}
