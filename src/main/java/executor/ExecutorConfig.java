package executor;

import androidx.lifecycle.ViewModel;

import core.collect.ViewModelSettings;

/**
 * A view model factory that builds each model through its no-argument constructor; kind and target
 * record what the holder that made it set it up for.
 */
public class ExecutorConfig {
    public final int kind;
    public final Object target;

    public ExecutorConfig(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ViewModel create(Class modelClass, ViewModelSettings settings) {
        try {
            return (ViewModel) modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
