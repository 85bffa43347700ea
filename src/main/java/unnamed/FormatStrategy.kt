package unnamed

/** Turns one log call into the lines a LogSink prints. */
interface FormatStrategy {
    fun log(priority: Int, tag: String?, message: String)
}
