package marker;

/** The marker dependency; a restricted holder answers it with an EmptyComponent. */
public interface AnnotatedMarker {
}
