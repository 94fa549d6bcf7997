package app.sync

import gc.v0_2
import gc.x_2
import t7.LogEntry
import java.util.concurrent.CancellationException

class EventBatcher(
    scope: gc.v_2,
    private val capacity: Int,
    private val batchCount: Int,
    private val intervalMillis: Long,
    private val onFlush: suspend (List<LogEntry>) -> Unit,
) {
    private val signal: ic.b_2 = ic.i_2.a(
        -1, // Conflated - replace if not consumed
    )
    private val buffer: MutableList<LogEntry> = mutableListOf()
    private val addLock = oc.c_2()
    private val flushLock = oc.c_2()

    init {
        x_2.j(scope) {
            // Runs until the surrounding job is no longer active
            while ((d().m(gc.u_2.f) as v0_2?)?.a() != false) {
                x_2.t(intervalMillis) {
                    signal.x()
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

    /**
     * flushLock keeps flushes one at a time. The buffer is copied and cleared under addLock, and
     * onFlush runs after addLock is released, so add is not held up by a slow flush.
     */
    private suspend fun drainBuffer() {
        flushLock.c()
        try {
            addLock.c()
            val batch: List<LogEntry> = try {
                if (buffer.isEmpty()) emptyList()
                else {
                    val copy = buffer.toList()
                    buffer.clear()
                    copy
                }
            } finally {
                addLock.d(null)
            }

            // The buffer is already cleared, so if onFlush throws, those entries are not kept.
            if (batch.isNotEmpty()) {
                onFlush(batch)
            }
        } finally {
            flushLock.d(null)
        }
    }

    suspend fun add(entry: LogEntry) {
        var batchReady = false
        addLock.c()
        try {
            // Entries beyond capacity are dropped
            if (buffer.size < capacity) {
                buffer.add(entry)
                // A dropped entry never sets batchReady, and the signal is sent only after addLock
                // is released.
                batchReady = buffer.size >= batchCount
            }
        } finally {
            addLock.d(null)
        }

        if (batchReady) {
            signal.f(Unit)
        }
    }

}
