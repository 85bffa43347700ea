package com.tornetra.animal_elimination.utils

import android.content.res.Resources

object StatusBarUtils {
    /** The system's status bar height in pixels, 0 if the system does not define it. */
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
