package worklog;

/** Log tags for the work classes. */
public final class WorkLogger {
    private WorkLogger() {
    }

    public static String makeTag(String name) {
        return name;
    }
}
