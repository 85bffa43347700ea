package com.tornetra.animal_elimination.utils

import android.app.Activity
import android.os.Build

object NotchHelper {
    val instance get() = this

    /**
     * The top safe inset of the display cutout (API 28+), 0 without a cutout, on older releases or
     * before the window is attached.
     */
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        return activity.window?.decorView?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }
}
