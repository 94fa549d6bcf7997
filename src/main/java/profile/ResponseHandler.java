package profile;

/** Receives a response code and its payload. */
public interface ResponseHandler {
    void dispatch(int code, Object payload);
}
