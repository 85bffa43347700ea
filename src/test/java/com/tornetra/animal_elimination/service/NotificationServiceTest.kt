/*
 * Posts event 8 with a title, content and type to MainGameActivity, then checks the secondary
 * notification and what its click does. A click is replayed by building TransferActivity from the
 * notification's saved intent and handing the activity it starts to the game as a new intent. The
 * game receives onNotificationClick only after event 1 marks it loaded. gameCalls reads the game's
 * calls from the CocosGame log tag after flushing the GL thread.
 */
package com.tornetra.animal_elimination.service

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.DownloadNotifier
import com.tornetra.backend.StubBackend
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.lib.Cocos2dxHelper
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// Event 8: the game's notification, and its click routed back into the game.
@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = StubBackend()
    private lateinit var game: ActivityController<MainGameActivity>

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(game.get()) // the activity never leaves the static bus
        backend.stop()
    }

    /**
     * Each step sleeps 20 ms of real time and moves the main looper 100 ms, so one second is ten
     * steps.
     */
    private fun idle(seconds: Int) = repeat(seconds * 10) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun gameCalls(): List<String> {
        val gl = CountDownLatch(1)
        // A no-op queued on the GL thread and awaited means every call queued there earlier has
        // run before the log is read.
        Cocos2dxHelper.runOnGLThread { gl.countDown() }
        assertTrue(gl.await(5, TimeUnit.SECONDS))
        return ShadowLog.getLogsForTag("CocosGame").map { it.msg }
    }

    /** The system's part of a click: TransferActivity opens and hands on to the running (singleTask) game. */
    private fun click(n: Notification) {
        val transfer = Robolectric.buildActivity(TransferActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup()
        // The intent TransferActivity starts goes to the existing game instance as onNewIntent.
        game.newIntent(shadowOf(transfer.get()).nextStartedActivity)
        idle(1)
    }

    @Test
    fun event8NotificationReachesTheGameByItsTypeOnceLoaded() {
        // Set before the activity is built, so the page's requests reach the stub.
        System.setProperty(UrlConfig.BASE_URL_PROPERTY, backend.start())
        game = Robolectric.buildActivity(MainGameActivity::class.java).setup()
        EventBus.getDefault().post(CocosEvent(8, JSONObject("""{"type": 5, "title": "签到提醒", "content": "今天还没签到"}""")))
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(DownloadNotifier.SECONDARY_NOTIFICATION_ID)
        assertEquals("签到提醒", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("今天还没签到", n.extras.getString(Notification.EXTRA_TEXT))
        val opens = shadowOf(n.contentIntent).savedIntent
        assertEquals(TransferActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra("startFromNotify", false))
        // The type from the event's JSON, 5, travels as the notificationType extra.
        assertEquals(5, opens.getIntExtra("notificationType", -1))

        click(n) // the game has not loaded yet: nothing reaches it
        assertFalse(gameCalls().any { it.contains("onNotificationClick") })
        EventBus.getDefault().post(CocosEvent(1))
        click(n)
        // After event 1 the same click gives exactly one call, with the type passed as a string.
        assertEquals(listOf("window.AppBridge.onNotificationClick(\"5\");"), gameCalls().filter { it.contains("onNotificationClick") })
    }
}
