package com.tornetra.animal_elimination.common

import android.os.Handler
import android.os.HandlerThread

/**
 * Runs posted work in order on its own background thread, so that progress updates of a download
 * never wait on the downloader's callback thread. finish() ends the thread; later posts are dropped.
 */
class UpdateEventHandler private constructor(private val thread: HandlerThread) {
    private val handler = Handler(thread.looper)

    fun post(runnable: Runnable): Boolean = handler.post(runnable)

    /** Work already queued still runs; the thread then ends. */
    fun finish() {
        thread.quitSafely()
    }

    companion object {
        fun obtain(name: String): UpdateEventHandler {
            val thread = HandlerThread(name)
            thread.start()
            return UpdateEventHandler(thread)
        }
    }
}
