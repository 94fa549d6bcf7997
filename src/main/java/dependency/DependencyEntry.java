package dependency;

/**
 * One declared dependency. Injection 0 is direct, 2 deferred, others a provider; type 2 asks for
 * the set of all values under the key.
 */
public final class DependencyEntry {
    public final DependencyKey key;
    public final int type;
    public final int injection;

    public DependencyEntry(DependencyKey key, int type, int injection) {
        this.key = key;
        this.type = type;
        this.injection = injection;
    }
}
