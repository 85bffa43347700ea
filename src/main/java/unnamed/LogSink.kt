package unnamed

/** Where formatted log lines end up (e.g. logcat). */
interface LogSink {
    fun log(priority: Int, tag: String?, message: String)
}
