package dependency;

import java.util.Set;

/** A component's declared dependencies and the marker types it publishes. */
public final class ComponentBuilder {
    public final Set<DependencyEntry> dependencies;
    public final Set<Class<?>> markerTypes;

    public ComponentBuilder(Set<DependencyEntry> dependencies, Set<Class<?>> markerTypes) {
        this.dependencies = dependencies;
        this.markerTypes = markerTypes;
    }
}
