// Stand-in for Flutter's MethodCall (the embedding is not served by a registry).
package io.flutter.plugin.common;

import java.util.Map;

/** A method name with its arguments: a Map of named values, or one plain value. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when there is none or the arguments are not a Map. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
