package reflect;

/** A reference to a class, as a view model's lazy holder is given it. */
public interface ClassRef {
    Class getJavaClass();
}
