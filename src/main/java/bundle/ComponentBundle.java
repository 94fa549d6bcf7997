/*
 * Holds, unchanged, the five parts it is built with: the executor, the backend registry, the
 * factory and two event stores. ScheduleTask writes events through the store field.
 */
package bundle;

import config.ConfigSource;
import executor.ExecutorSource;
import viewmodel.ViewModelFactory;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/** The transport scheduler's parts: backends by name, the executor and the event stores. */
public final class ComponentBundle {
    /**
     * A single static logger, named after this class, shared by every bundle.
     */
    public static final Logger logger = Logger.getLogger(ComponentBundle.class.getName());

    public final Executor executor;
    /**
     * Looks up backends by name and answers null for a name with nothing registered.
     */
    public final ExecutorSource registry;
    public final ViewModelFactory factory;
    public final ConfigSource store;
    public final ConfigSource otherStore;

    public ComponentBundle(Executor executor, ExecutorSource registry, ViewModelFactory factory, ConfigSource store, ConfigSource otherStore) {
        this.executor = executor;
        this.registry = registry;
        this.factory = factory;
        this.store = store;
        this.otherStore = otherStore;
    }
}
