package session;

/** State shared by one capture's frame listener and its timeout: set once either ends it. */
public final class CaptureSession {
    public boolean finished;
}
