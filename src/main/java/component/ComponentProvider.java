package component;

/** Gives a value when asked. */
public interface ComponentProvider {
    Object get();
}
