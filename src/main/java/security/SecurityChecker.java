package security;

/** Checks what an authentication callback is handed before it is used. */
public final class SecurityChecker {
    /** Throws NullPointerException when the authentication gave no result. */
    public static void verify(Object result) {
        if (result == null) {
            throw new NullPointerException("authentication result");
        }
    }
}
