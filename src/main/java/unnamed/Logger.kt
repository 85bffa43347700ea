package unnamed

import android.util.Log

/**
 * The app's log: each call goes to every added adapter; with none added nothing is printed.
 */
object Logger {
    private val adapters = mutableListOf<FormatLogAdapter>()

    @JvmStatic
    fun addAdapter(adapter: FormatLogAdapter) {
        adapters.add(adapter)
    }

    @JvmStatic
    fun d(message: String) = print(Log.DEBUG, message)

    @JvmStatic
    fun log(message: String) = d(message)

    @JvmStatic
    fun info(message: String) = print(Log.INFO, message)

    @JvmStatic
    fun error(message: String) = print(Log.ERROR, message)

    private fun print(priority: Int, message: String) {
        for (adapter in adapters) {
            adapter.log(priority, null, message)
        }
    }
}
