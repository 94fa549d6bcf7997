package fb

/** Builds the failure value that a log store's save returns in place of Unit. */
object k0_2 {
    fun f(message: String): Any = Result.failure<Unit>(IllegalStateException(message))
}
