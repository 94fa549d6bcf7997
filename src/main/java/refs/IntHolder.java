package refs;

/** A mutable int shared between a listener and its creator. */
public final class IntHolder {
    public int value;
}
