package p7

/** One log call as the exporter receives it; [timeNanos] is null when the caller gave no time. */
class LogRecord(
    val level: String,
    val message: String,
    val tag: String? = null,
    val timeNanos: Long? = null,
    val extras: Map<String, String> = emptyMap(),
)
