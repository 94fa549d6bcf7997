/*
 * Turns one LogRecord into a serialized single-entry payload and writes it as its own file in the
 * context's log directory. save merges headers with the record's extras, stamps a nanosecond
 * timestamp, serializes, enforces the size limit from the settings, then writes through a
 * temporary file and registers the final name. It returns Unit on success and a Result.failure
 * when the payload is too large or a write step throws.
 */
package app.sync

import android.util.Log
import g6.LogContext
import p7.LogEnvironment
import p7.LogRecord
import p7.LogStore
import q7.ContextProvider
import q7.HeaderProvider
import t7.LogEntry
import t7.LogSerializer
import java.io.File
import java.util.LinkedHashMap
import java.util.UUID

internal class FileLogStore(
    private val logDirectories: LogEnvironment,
    private val dataSource: HeaderProvider,
    private val headerSource: ContextProvider,
) : LogStore {

    override suspend fun save(record: LogRecord): Any? {
        val headers = dataSource.load()
        val internalHeaders = headerSource.headers()
        // The copy keeps header order, and putAll lets a record extra replace a header with the
        // same key.
        val context = LinkedHashMap(internalHeaders).apply { putAll(record.extras) }

        val entry = LogEntry(
            level = record.level,
            message = record.message,
            context = context,
            timestamp = record.timeNanos ?: System.currentTimeMillis() * 1_000_000L,
            tag = record.tag,
        )

        val events = listOf(entry)
        val bytes = LogSerializer.serialize(headers, events)

        val logContext = logDirectories as LogContext
        val settings = logContext.settings
        val extension = settings.extension
        val maxBytes = settings.maxBytes

        if (bytes.size > maxBytes) {
            Log.w("OneSignal", "FileLogStore: refusing record of ${bytes.size} bytes, over the $maxBytes-byte limit")
            return Result.failure<Unit>(IllegalStateException("ILogFileStore.save returned false"))
        }

        return runCatching {
            val directory = logContext.logDirectory()
            if (!directory.exists()) directory.mkdirs()

            // The random UUID keeps names distinct when several records are saved in the same
            // millisecond.
            val name = "${System.currentTimeMillis()}-${UUID.randomUUID()}"
            val finalFile = File(directory, name + extension)
            val tempFile = File(directory, "$name$extension.tmp")

            // Write to a temp file first, then move it into place; fall back to a direct write
            tempFile.outputStream().use { it.write(bytes) }
            // If the move fails, the full payload is written straight to the final name instead.
            if (!tempFile.renameTo(finalFile)) {
                finalFile.outputStream().use { it.write(bytes) }
                tempFile.delete()
            }
            Log.i("OneSignal", "FileLogStore: saved name=${finalFile.name} bytes=${bytes.size} dir=${directory.path}")

            // Registration happens only after the final file holds the whole payload.
            logContext.registerFile(directory, listOf(finalFile.name))
            Unit
        }.onFailure { Log.w("OneSignal", "FileLogStore: save failed: ${it.message}") }
            .getOrNull()?: Result.failure<Unit>(IllegalStateException("ILogFileStore.save returned false"))
    }
}
