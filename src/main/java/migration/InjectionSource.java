package migration;

/** Hears how a biometric authentication ended. */
public interface InjectionSource {
    void a(Object result);

    void i(Exception error);
}
