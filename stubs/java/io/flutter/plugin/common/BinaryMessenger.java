// Stand-in for Flutter's BinaryMessenger (the embedding is not served by a registry).
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the app's channels to the Dart side, in process: it keeps each channel's handler by name
 * and records the calls the app sends to Dart.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sent = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    void record(String channel, MethodCall call) {
        sent.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
    }

    /** Dart side: sends a call on a channel; with no handler there the reply is notImplemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }

    /** Dart side: the calls the app has invoked on a channel, oldest first. */
    public List<MethodCall> invoked(String channel) {
        return sent.getOrDefault(channel, new ArrayList<>());
    }
}
