/*
 * Repeats a request with capped exponential backoff and jitter. retryWithBackoff returns true only
 * on SUCCESS; a permanent failure, reaching maxAttempts, the sender job being inactive, an
 * exhausted delay budget, or the sender completing during a wait all end it with false.
 */
package app.sync

import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

class RetryLoop(
    private val config: RetryConfig = RetryConfig(),
    private val jitter: () -> Double = JitterSource,
) {
    suspend fun retryWithBackoff(sender: Job, request: Request): Boolean {
        var retryNum = 0
        var totalDelayMs = 0L
        var currentDelay = config.initialDelayMillis

        while (true) {
            retryNum++
            val result = request.send()

            when (result) {
                SendResult.SUCCESS -> return true
                SendResult.PERMANENT -> return false
                else -> {
                    if (retryNum >= config.maxAttempts) {
                        return false
                    }

                    // Stop once the job is no longer active
                    if (!sender.isActive) {
                        return false
                    }

                    val remaining = config.budgetMillis - totalDelayMs
                    if (remaining <= 0) {
                        return false
                    }

                    // The factor spans 1 - jitterFactor to 1 + jitterFactor; with currentDelay
                    // 1000, jitterFactor 0.5 and jitter 0.25 it is 0.75, giving 750 ms.
                    val delay = maxOf(0L, (currentDelay * (
                        config.jitterFactor * 2 * jitter() + (1.0 - config.jitterFactor)
                    )).toLong())

                    // Clipping the last wait keeps the summed sleeps within budgetMillis.
                    val toSleep = minOf(delay, remaining)
                    totalDelayMs += toSleep
                    currentDelay = minOf(
                        (currentDelay * config.multiplier).toLong(),
                        config.maxDelayMillis,
                    )

                    // A job that completes during the wait ends the retries
                    if (withTimeoutOrNull(toSleep) { sender.join() } != null) {
                        return false
                    }
                }
            }
        }
    }

    object JitterSource : () -> Double {
        override operator fun invoke(): Double = kotlin.random.Random.Default.nextDouble()
    }
}
