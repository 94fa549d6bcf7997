// Stand-in for Flutter's basic message channel (the embedding is not served by a registry).
package messaging;

import bridge.ReplyHandler;

/** A named channel on a messenger; flags are the channel's options, which the stand-in keeps. */
public final class ViewModelFactory {
    public final ComponentFactory messenger;
    public final String name;
    public final MessengerHelper codec;
    public final int flags;

    public ViewModelFactory(ComponentFactory messenger, String name, MessengerHelper codec, int flags) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.flags = flags;
    }

    public void send(Object message, ReplyHandler reply) {
        messenger.send(name, message, reply);
    }
}
