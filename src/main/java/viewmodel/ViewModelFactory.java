package viewmodel;

import androidx.lifecycle.v0_2;
import androidx.lifecycle.z0_2;

import core.collect.ViewModelSettings;
import executor.ExecutorConfig;

/** Gives the view model kept in a store under a key, creating and storing it when missing. */
public final class ViewModelFactory {
    public final ExecutorConfig factory;
    public final z0_2 store;
    public final ViewModelSettings settings;

    public ViewModelFactory(ExecutorConfig factory, z0_2 store, ViewModelSettings settings) {
        this.factory = factory;
        this.store = store;
        this.settings = settings;
    }

    /** The stored model when it is of the class, else a new one that replaces it in the store. */
    public v0_2 obtain(String key, Class modelClass) {
        v0_2 model = store.get(key);
        if (modelClass.isInstance(model)) {
            return model;
        }
        model = factory.create(modelClass, settings);
        store.put(key, model);
        return model;
    }

    /** As a provider, the factory hands out itself. */
    public Object get() {
        return this;
    }
}
