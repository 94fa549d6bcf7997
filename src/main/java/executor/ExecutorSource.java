package executor;

import backend.Backend;

/** Finds a transport backend by name; null when none is registered under it. */
public interface ExecutorSource {
    Backend get(String name);
}
