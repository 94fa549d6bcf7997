package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;

import core.collect.ViewModelSettings;
import executor.ExecutorConfig;

/** Gives the view model kept in a store under a key, creating and storing it when missing. */
public final class ViewModelFactory {
    public final ExecutorConfig factory;
    public final ViewModelStore store;
    public final ViewModelSettings settings;

    public ViewModelFactory(ExecutorConfig factory, ViewModelStore store, ViewModelSettings settings) {
        this.factory = factory;
        this.store = store;
        this.settings = settings;
    }

    /** The stored model when it is of the class, else a new one that replaces it in the store. */
    public ViewModel obtain(String key, Class modelClass) {
        ViewModel model = store.get(key);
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
