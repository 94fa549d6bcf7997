package scope;

import executor.ExecutorConfig;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** The instance manager: the native objects that calls across the web-view channel may name. */
public final class ScopeProvider {
    public final Set<Object> instances = Collections.newSetFromMap(new IdentityHashMap<>());
    public final ExecutorConfig listener;

    public ScopeProvider(ExecutorConfig listener) {
        this.listener = listener;
    }

    public boolean containsInstance(Object instance) {
        return instances.contains(instance);
    }
}
