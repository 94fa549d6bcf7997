// Stand-in for Flutter's MethodChannel (the embedding is not served by a registry).
package io.flutter.plugin.common;

/** A named channel on a messenger: takes Dart's calls through its handler and invokes Dart. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Sends a call to Dart; the Dart side reads it from the messenger's invoked list. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.record(name, new MethodCall(method, arguments));
    }

    /** The reply to one call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Answers the calls that arrive on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
