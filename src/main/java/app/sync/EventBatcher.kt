/*
 * Collects log entries in a bounded in-memory list and passes them to onFlush in batches, from a
 * coroutine started at construction. add appends under addLock and, once the list reaches
 * batchCount, wakes the loop through the channel; otherwise the loop wakes every intervalMillis.
 * drainBuffer takes a snapshot and clears the list under addLock, then calls onFlush under
 * flushLock, so adds keep working while a batch is delivered and only one flush runs at a time.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import t7.LogEntry
import java.util.concurrent.CancellationException

class EventBatcher(
    scope: CoroutineScope,
    private val capacity: Int,
    private val batchCount: Int,
    private val intervalMillis: Long,
    private val onFlush: suspend (List<LogEntry>) -> Unit,
) {
    /**
     * Several signals sent before the loop receives collapse into one, so send never suspends the
     * caller of add.
     */
    private val signal: Channel<Unit> = Channel(
        Channel.CONFLATED, // Conflated - replace if not consumed
    )
    private val buffer: MutableList<LogEntry> = mutableListOf()
    private val addLock = Mutex()
    private val flushLock = Mutex()

    init {
        scope.launch {
            // Runs until the surrounding job is no longer active
            while (coroutineContext[Job]?.isActive != false) {
                withTimeoutOrNull(intervalMillis) {
                    signal.receive()
                }
                try {
                    drainBuffer()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failed flush does not stop the loop
                }
            }
        }
    }

    private suspend fun drainBuffer() {
        flushLock.lock()
        try {
            addLock.lock()
            val batch: List<LogEntry> = try {
                if (buffer.isEmpty()) emptyList()
                else {
                    val copy = buffer.toList()
                    buffer.clear()
                    copy
                }
            } finally {
                addLock.unlock()
            }

            if (batch.isNotEmpty()) {
                onFlush(batch)
            }
        } finally {
            flushLock.unlock()
        }
    }

    suspend fun add(entry: LogEntry) {
        var batchReady = false
        addLock.lock()
        try {
            // Entries beyond capacity are dropped
            if (buffer.size < capacity) {
                buffer.add(entry)
                // With batchCount 50, the 50th stored entry sets this, and every later stored
                // entry signals again while the size stays at 50 or more.
                batchReady = buffer.size >= batchCount
            }
        } finally {
            addLock.unlock()
        }

        if (batchReady) {
            signal.send(Unit)
        }
    }

}
