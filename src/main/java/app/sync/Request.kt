package app.sync

/** One send that [RetryLoop] repeats until it succeeds, fails for good or runs out of tries. */
interface Request {
    suspend fun send(): SendResult
}
