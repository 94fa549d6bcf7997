package refs;

/** A mutable float shared between a listener and its creator. */
public final class FloatHolder {
    public float value;
}
