package q7

/** Supplies the internal headers added to every log entry's context. */
interface ContextProvider {
    fun headers(): Map<String, String>
}
