package bridge;

import callbacks.IndexedCallback;

/** Waits for Dart's reply to a web-view call (kind 7 or 8) on behalf of the call's callback. */
public final class ReplyHandler {
    public final int kind;
    public final IndexedCallback callback;

    public ReplyHandler(int kind, IndexedCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
