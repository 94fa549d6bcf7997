package q7

/** Supplies the headers written once at the top of each log file. */
interface HeaderProvider {
    fun load(): Map<String, String>
}
