package dependency;

import marker.AnnotatedMarker;

/** Stands in for the marker dependency handed to a restricted holder: it publishes nothing. */
public final class EmptyComponent implements AnnotatedMarker {
}
