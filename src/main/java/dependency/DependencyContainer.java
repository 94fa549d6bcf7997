package dependency;

import component.ComponentProvider;

import java.util.Set;

/** Answers dependency requests: a value, a provider, a set, or a provider of a set. */
public interface DependencyContainer {
    Object b(Class type);

    Object c(DependencyKey key);

    ComponentProvider f(Class type);

    ComponentProvider g(DependencyKey key);

    Set e(DependencyKey key);

    ComponentProvider d(DependencyKey key);
}
