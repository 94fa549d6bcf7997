/*
 * Tests FileLogStore.save on a TemporaryFolder. A record that fits becomes one JSON file, listed
 * in context.files, with the header provider's values under "headers" and the record as the first
 * event. A record over the size limit fails and leaves no directory.
 */
package app.sync

import g6.LogContext
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import p7.LogRecord
import q7.ContextProvider
import q7.HeaderProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileLogStoreTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The header provider gives app=demo and the context provider gives user=a. The first test's
     * record carries user=b, and the event reads back b, so the record's own value is what its
     * context shows.
     */
    private fun store(context: LogContext) = FileLogStore(
        context,
        object : HeaderProvider { override fun load() = mapOf("app" to "demo") },
        object : ContextProvider { override fun headers() = mapOf("sdk" to "1", "user" to "a") },
    )

    @Test
    fun saveWritesTheFinalFileAndRegistersIt() = runBlocking {
        val dir = File(folder.root, "logs")
        val context = LogContext(dir, LogContext.Settings(".log", 4_096))
        val record = LogRecord("warn", "hello", "net", 7L, mapOf("user" to "b"))

        assertEquals(Unit, store(context).save(record))

        val files = dir.listFiles()!!.toList()
        // Comparing with the directory listing checks that context.files holds exactly the written
        // file and that no other file is left beside it.
        assertEquals(context.files, files)
        assertTrue(files.single().name.endsWith(".log"))
        val json = JSONObject(files.single().readText())
        assertEquals("demo", json.getJSONObject("headers").getString("app"))
        val event = json.getJSONArray("events").getJSONObject(0)
        assertEquals("hello", event.getString("message"))
        assertEquals(7L, event.getLong("timestamp"))
        assertEquals("b", event.getJSONObject("context").getString("user"))
    }

    @Test
    fun oversizedRecordIsRefusedWithoutWriting() = runBlocking {
        val dir = File(folder.root, "logs")
        // A limit of 64 against a 100-character message: the record cannot fit, so save must fail
        // before it even creates the directory.
        val context = LogContext(dir, LogContext.Settings(".log", 64))

        val result = store(context).save(LogRecord("info", "x".repeat(100)))

        assertTrue((result as Result<*>).isFailure)
        assertFalse(dir.exists())
        assertTrue(context.files.isEmpty())
    }
}
