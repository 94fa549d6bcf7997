package app.sync

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric keeps android.os.Build loadable: coroutines probe it, and a failed probe on the
// plain JVM breaks the Robolectric tests that run after it in the same fork.
@RunWith(RobolectricTestRunner::class)
class RetryLoopTest {
    /** Answers with [results] in turn (the last one repeats) and counts the sends. */
    private class Scripted(vararg val results: SendResult) : Request {
        var sends = 0
        override suspend fun send(): SendResult = results[minOf(sends++, results.size - 1)]
    }

    private fun loop(initial: Long = 1, attempts: Int = 10, budget: Long = 1_000) =
        RetryLoop(RetryConfig(initial, attempts, budget, 0.2, 1.0, 1_000), jitter = { 0.5 })

    @Test
    fun successAndPermanentStopTheRetries() = runBlocking {
        val ok = Scripted(SendResult.RETRYABLE, SendResult.RETRYABLE, SendResult.SUCCESS)
        assertTrue(loop().retryWithBackoff(Job(), ok))
        assertEquals(3, ok.sends)

        val refused = Scripted(SendResult.RETRYABLE, SendResult.PERMANENT)
        assertFalse(loop().retryWithBackoff(Job(), refused))
        assertEquals(2, refused.sends)
    }

    @Test
    fun attemptCapAndBudgetEndTheRetries() = runBlocking {
        val capped = Scripted(SendResult.RETRYABLE)
        assertFalse(loop(attempts = 3).retryWithBackoff(Job(), capped))
        assertEquals(3, capped.sends)

        // Sleeps of 50, 50 and the 20 ms left of the budget, then a last send.
        val budgeted = Scripted(SendResult.RETRYABLE)
        val start = System.nanoTime()
        assertFalse(loop(initial = 50, attempts = 100, budget = 120).retryWithBackoff(Job(), budgeted))
        assertEquals(4, budgeted.sends)
        assertTrue(System.nanoTime() - start < 1_000_000_000L)
    }

    @Test
    fun endedJobStopsTheRetries() = runBlocking {
        // With no delay there is no wait to end the loop: only the job check does.
        val ended = Job().apply { complete() }
        val first = Scripted(SendResult.RETRYABLE)
        assertFalse(loop(initial = 0).retryWithBackoff(ended, first))
        assertEquals(1, first.sends)

        // A job that ends during a 10 s wait stops the loop without another send.
        val job = Job()
        launch { delay(50); job.complete() }
        val waiting = Scripted(SendResult.RETRYABLE)
        val start = System.nanoTime()
        assertFalse(loop(initial = 10_000).retryWithBackoff(job, waiting))
        assertEquals(1, waiting.sends)
        assertTrue(System.nanoTime() - start < 1_000_000_000L)
    }
}
