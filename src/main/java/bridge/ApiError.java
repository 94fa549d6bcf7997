package bridge;

/** An error of a web-view bridge call: a code, a message and details. */
public final class ApiError extends RuntimeException {
    public final String code;
    public final Object details;

    public ApiError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
