/*
 * Checks that UpdateEventHandler.obtain gives a handler whose work runs on a thread named after
 * the given string, and that finish ends that thread so later posts are refused.
 */
package com.tornetra.animal_elimination.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A plain Application keeps the app's own Application class from being created for this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateEventHandlerTest {

    @Test
    fun runsPostedWorkOnItsOwnThreadUntilFinished() {
        val handler = UpdateEventHandler.obtain("UpdateEvent")
        val ran = CountDownLatch(1)
        var thread: Thread? = null
        handler.post(Runnable { thread = Thread.currentThread(); ran.countDown() })
        // Waits up to 5 s for the posted work, then checks which thread ran it.
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        assertEquals("UpdateEvent", thread!!.name)

        handler.finish()
        thread!!.join(5000)
        assertFalse(thread!!.isAlive)
        // Handler.post returns false once its looper has quit.
        assertFalse(handler.post(Runnable { }))
    }
}
