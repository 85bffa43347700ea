package unnamed

import android.app.ActivityManager
import android.content.Context

object ServiceUtils {
    val instance get() = this

    /** True while a service of this app whose class has the simple name [simpleClassName] runs. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, simpleClassName: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.getRunningServices(Int.MAX_VALUE).orEmpty().any {
            it.service.packageName == context.packageName &&
                    it.service.className.substringAfterLast('.') == simpleClassName
        }
    }
}
