package unnamed

/** A Logger adapter that prints every call through its FormatStrategy. */
class FormatLogAdapter(private val formatStrategy: FormatStrategy) {
    fun log(priority: Int, tag: String?, message: String) {
        formatStrategy.log(priority, tag, message)
    }
}
