package p7

/** Keeps log records until they are exported. */
interface LogStore {
    /** Returns Unit once the record is kept, else a failed [Result]. */
    suspend fun save(record: LogRecord): Any?
}
