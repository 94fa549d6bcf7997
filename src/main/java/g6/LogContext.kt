package g6

import p7.LogEnvironment
import java.io.File

/** The log exporter's directory, file settings and the files saved so far. */
class LogContext(private val directory: File, val settings: Settings = Settings()) : LogEnvironment {
    /** Extension of saved files and the largest record, in bytes, that may be saved. */
    class Settings(val extension: String = ".json", val maxBytes: Int = 256 * 1024)

    private val saved = mutableListOf<File>()

    /** The registered files, oldest first. */
    val files: List<File>
        get() = synchronized(saved) { saved.toList() }

    fun logDirectory(): File = directory

    fun registerFile(directory: File, names: List<String>) {
        synchronized(saved) { names.mapTo(saved) { File(directory, it) } }
    }
}
