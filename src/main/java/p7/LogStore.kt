package p7

/** Keeps log records until they are exported. */
interface LogStore {
    /** Returns Unit once the record is kept, else the failure value of [fb.k0_2.f]. */
    suspend fun save(record: LogRecord): Any?
}
