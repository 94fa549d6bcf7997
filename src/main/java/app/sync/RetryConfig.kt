package app.sync

/** Backoff settings for [RetryLoop]: first delay, growth, cap, attempt limit, sleep budget and jitter. */
class RetryConfig(
    val initialDelayMillis: Long = 1_000L,
    val maxAttempts: Int = 5,
    val budgetMillis: Long = 30_000L,
    val jitterFactor: Double = 0.2,
    val multiplier: Double = 2.0,
    val maxDelayMillis: Long = 10_000L,
)
