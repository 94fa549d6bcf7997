package app.sync

/** Outcome of one [Request.send]: done, failed for good, or worth another try. */
enum class SendResult {
    SUCCESS,
    PERMANENT,
    RETRYABLE,
}
