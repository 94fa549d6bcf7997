package t7

/** One log entry as written to a file; [timestamp] is in nanoseconds. */
data class LogEntry(
    val level: String,
    val message: String,
    val context: Map<String, String>,
    val timestamp: Long,
    val tag: String?,
)
