/*
 * Tests EventBatcher with a real Default-dispatcher scope. Its flush callback sends each batch
 * into an unlimited channel. The test waits on that channel with a 1 s timeout, so a flush that
 * never comes fails the test instead of hanging it.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import t7.LogEntry

// Robolectric keeps android.os.Build loadable: coroutines probe it, and a failed probe on the
// plain JVM breaks the Robolectric tests that run after it in the same fork.
@RunWith(RobolectricTestRunner::class)
class EventBatcherTest {
    private val scope = CoroutineScope(Dispatchers.Default + Job())
    private val flushed = Channel<List<LogEntry>>(Channel.UNLIMITED)

    private fun entry(n: Int) = LogEntry("info", "m$n", emptyMap(), n.toLong(), null)

    @Test
    fun fullBatchFlushesBeforeTheInterval() = runBlocking {
        // Three adds with 3 as the third argument must yield one batch of all three entries, in
        // order, within 1 s, even though the fourth argument is 60_000.
        val batcher = EventBatcher(scope, 10, 3, 60_000) { flushed.send(it) }
        (1..3).forEach { batcher.add(entry(it)) }
        assertEquals((1..3).map(::entry), withTimeout(1_000) { flushed.receive() })
        scope.cancel()
    }

    @Test
    fun intervalFlushesWhatFitsTheCapacity() = runBlocking {
        // Five adds with 2 as the second argument: the first batch received holds only entries 1
        // and 2, so entries 3 to 5 are not in it.
        val batcher = EventBatcher(scope, 2, 10, 100) { flushed.send(it) }
        (1..5).forEach { batcher.add(entry(it)) }
        assertEquals(listOf(entry(1), entry(2)), withTimeout(1_000) { flushed.receive() })
        scope.cancel()
    }
}
