package com.tornetra.animal_elimination.utils

import android.content.pm.ApplicationInfo
import com.tornetra.animal_elimination.AppContext

/**
 * Debug mode is the build's own: on when the app is debuggable.
 */
object DebugConfig {
    val instance get() = this

    fun isDebug(): Boolean =
        (AppContext.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
