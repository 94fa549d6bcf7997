package profile;

/** Holds the callback that a CaptureTask of another kind hands its code and payload to. */
public final class RequestHolder {
    public Object callback;
}
