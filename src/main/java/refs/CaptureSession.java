package refs;

/** A mutable flag shared between a listener and its creator. */
public final class CaptureSession {
    public boolean value;
}
