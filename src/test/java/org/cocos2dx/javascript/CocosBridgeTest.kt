/*
 * Checks the bridge between the game and the app in both directions, using an AppActivity fragment
 * hosted in a FragmentActivity that has an accelerometer. From the game side, callNative runs a
 * named action with a JSON argument and a callback id, and returns a string. Some actions post a
 * CocosEvent on EventBus, caught by this test's subscriber, while others answer at once. From the
 * app side, calls into the game run on the GL thread and are logged under the CocosGame tag, which
 * game() reads after draining that thread. setUp registers with EventBus after the fragment is
 * attached, and tearDown undoes both.
 */
package org.cocos2dx.javascript

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.tornetra.animal_elimination.ui.activity.*
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.bridge_interface.BaseCocosInterface.callNative
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import org.cocos2dx.lib.Cocos2dxHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h640dp-xxhdpi")
class CocosBridgeTest {
    /**
     * Every CocosEvent posted while this test is registered, in posting order.
     */
    private val events = mutableListOf<CocosEvent>()
    private lateinit var controller: ActivityController<FragmentActivity>
    private lateinit var page: AppActivity
    private lateinit var sensors: SensorManager

    @Subscribe
    fun onEvent(e: CocosEvent) {
        events += e
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Added before the page is created, so shake() has a default accelerometer to send
        // through.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        page = AppActivity()
        // commitNow attaches the page and builds its view before any test runs.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Unregistering keeps events from later tests out of this instance's list.
        controller.pause().stop().destroy()
    }

    /** What the game received, in order: waits for the GL thread first. */
    private fun game(): List<String> {
        // The latch task is queued behind every earlier GL task, so by the time it runs their log
        // lines are written; the wait fails after 5 seconds.
        val done = CountDownLatch(1)
        Cocos2dxHelper.runOnGLThread { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return ShadowLog.getLogsForTag("CocosGame").map { it.msg }
    }

    /**
     * Sends one accelerometer reading, strong on the x axis with gravity on z, to every registered
     * listener.
     */
    private fun shake() = shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!)
            .setValues(floatArrayOf(25f, 3f, 9.8f)).build()
    )

    @Test
    fun actionsPostTheirEvents() {
        // Maps each action name to the CocosEvent code it posts; linkedMapOf keeps call order for
        // the comparison below.
        val codes = linkedMapOf(
            "finishCocosLaunch" to 1, "exitGame" to 2, "authWechat" to 6, "toNewIdiomAnswer" to 9,
            "showCustomerService" to 11, "downloadNewVersionApk" to 12, "cancelAccount" to 17,
            "showPrivacyPolicy" to 19, "showUserProtocol" to 20, "notifyConfig" to 8
        )
        codes.keys.forEach { assertEquals("", callNative(it, """{"title":"t"}""", "1")) }
        assertEquals(codes.values.toList(), events.map { it.what })
        // The event's data is the argument string parsed as JSON.
        assertEquals("t", (events.last().data as JSONObject).getString("title"))

        assertEquals("", callNative("noSuchAction", "{}", "2"))
        // An unknown action returns an empty string and posts no event.
        assertEquals(10, events.size)
    }

    @Test
    fun actionsAnswerTheGame() {
        callNative("toast", """{"text":"hello"}""", "1")
        // The toast is posted to the main looper, so it shows after idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())

        // The width is in dp, matching the w360dp qualifier.
        assertEquals("360", callNative("getScreenWidth", "{}", "2"))
        // Robolectric's default active network is a connected mobile one.
        assertEquals("true", callNative("isNetworkConnected", "{}", "3"))
        assertEquals("mobile", callNative("getNetworkState", "{}", "3"))
        assertEquals("mobile", JSONObject(callNative("getAdheadString", "{}", "3")).getString("net"))
        val cm = page.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals("wifi", callNative("getNetworkState", "{}", "3"))
        // With no active network, the connection checks report false and none.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("false", callNative("isNetworkConnected", "{}", "4"))
        assertEquals("none", callNative("getNetworkState", "{}", "4"))

        assertEquals("true", callNative("isNotificationEnabled", "{}", "6"))
        callNative("startNotificationSetting", "{}", "7")
        // The settings screen is started from the hosting activity.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(controller.get()).nextStartedActivity.action)

        callNative("recordLog", """{"tag":"level","content":"won 3"}""", "5")
        val log = File(page.requireContext().filesDir, "cocos_log.txt")
        // The log file is written off the test thread, so this polls for up to about five seconds.
        for (i in 0..50) if (!log.exists() || log.length() == 0L) Thread.sleep(100)
        // Each entry is written as tag: content.
        assertTrue(log.readText().trimEnd().endsWith("level: won 3"))

        callNative("ReqUserInfo", "{}", "cb7")
        shadowOf(Looper.getMainLooper()).idle()
        // The answer reaches the game as onComplete with the callback id and a JSON string.
        assertTrue(game().single().startsWith("window.AppBridge.onComplete(\"cb7\", \"{"))
    }

    @Test
    fun shakeReachesTheGameOnlyWhileEnabled() {
        // This action takes a bare true or false rather than a JSON object.
        callNative("enableShakeListener", "true", "1")
        shake()
        assertEquals(listOf(18), events.map { it.what })
        callNative("enableShakeListener", "false", "2")
        shake()
        // Once disabled, a shake posts nothing.
        assertEquals(1, events.size)
    }

    @Test
    fun appCallsReachTheGameOnTheGlThread() {
        assertTrue(page.requireView().findViewById<android.view.View>(org.cocos2dx.R.id.game_view) is Cocos2dxGLSurfaceView)
        // The feed ad container sits directly in the page's root view.
        assertSame(page.requireView(), page.feedAdContainer.parent)

        listOf(
            BindWechatSuccessRunnable(page), BindWechatFailedRunnable(page), ReplayMusicRunnable(page),
            PauseMusicRunnable(page), BackFromIdiomRunnable(page), NotificationTypeTwoRunnable(page),
            NotificationTypeFiveRunnable(page), NotificationTypeThreeRunnable(page), NewVersionTipsRunnable(page)
        ).forEach { Cocos2dxHelper.runOnGLThread(it) }
        Cocos2dxHelper.runOnGLThread { page.onGameBackPressed() } // not asked for yet: dropped
        // Draining here runs the queued calls before back presses are enabled.
        game()
        callNative("enableOnBackpressed", """{"enable":true}""", "1")
        Cocos2dxHelper.runOnGLThread { page.onGameBackPressed() }
        Cocos2dxHelper.runOnGLThread { page.onShake() }
        // callLoadAdView and callLoadSdkAd pass their JSON to the game as an escaped string
        // literal.
        page.callLoadAdView("""{"status":1}""")
        page.callLoadSdkAd("""{"status":4}""")
        val f = "window.AppBridge."
        // The log holds each call in order, each prefixed with window.AppBridge. and ending with a
        // semicolon; the dropped back press is absent.
        assertEquals(
            listOf(
                "bindWechatSuccess()", "bindWechatFailed()", "replayMusic()", "pauseMusic()", "backFromIdiomAnswer()",
                "onNotificationClick(\"2\")", "onNotificationClick(\"5\")", "onNotificationClick(\"3\")",
                "showNewVersionTips()", "onBackPressed()", "onShake()",
                "callLoadAdView(\"{\\\"status\\\":1}\")", "callLoadSdkAd(\"{\\\"status\\\":4}\")"
            ).map { "$f$it;" }, game()
        )
    }
}
