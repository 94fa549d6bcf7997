package deps;

/** Logs values that a lookup table does not know, as logging.DependencyLogger does. */
public final class DependencyLogger {
    private DependencyLogger() {
    }

    public static void logMissing(Object value, String message) {
        log(message + value);
    }

    public static void log(String message) {
        logging.DependencyLogger.reportMessage(message);
    }
}
