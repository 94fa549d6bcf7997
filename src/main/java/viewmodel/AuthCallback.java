package viewmodel;

/** Receives how a storage operation that waited for authentication ended. */
public interface AuthCallback {
    void success(Object result);

    void error(Exception error);
}
