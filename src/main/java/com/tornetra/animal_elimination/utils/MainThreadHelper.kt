package com.tornetra.animal_elimination.utils

import android.os.Handler
import android.os.Looper

/**
 * Delayed work on the main thread, removable by the same Runnable.
 */
object MainThreadHelper {
    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    fun runDelayed(runnable: Runnable, delayMillis: Long) = postDelayed(runnable, delayMillis)

    fun removeCallbacks(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
