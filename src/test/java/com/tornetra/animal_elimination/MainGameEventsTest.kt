/*
 * Drives MainGameActivity through the CocosEvent codes the game can post on the default EventBus.
 * Each test checks what the page does in response: its views, the activities it starts, its toasts
 * and the script calls it sends back to the game. Every test except the event-16 one first reaches
 * the game page through openGame, which also posts event 1 unless told not to, so later events
 * meet a loaded game. One ActivityController holds the activity, so pause, stop and restart act on
 * the same instance the events reach. Timing rests on the virtual clock moved by advance and on
 * polling with until and waitForGameCall.
 */
package com.tornetra.animal_elimination

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.obraren.sceneadsdk.logout.LogoutHintActivity
import com.tornetra.animal_elimination.StartFlowTest.Companion.assertPrivacyPage
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.ui.dialog.DMDialog
import com.tornetra.animal_elimination.ui.dialog.PrivacyAgreementDialog
import com.tornetra.animal_elimination.utils.PreferenceHelper
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The CocosEvents MainGameActivity handles, posted on EventBus as the game bridge does. */
@RunWith(RobolectricTestRunner::class)
class MainGameEventsTest : AppFlowTest() {
    private lateinit var controller: ActivityController<MainGameActivity>
    /**
     * Read afresh on each use, so it always names the controller's current activity.
     */
    private val game get() = controller.get()

    /**
     * Posts a bare event code with no payload on the default bus, as the bridge does.
     */
    private fun post(what: Int) = EventBus.getDefault().post(CocosEvent(what))

    /** A later launch up to the game page, the splash ad closed; then the game says it loaded. */
    private fun openGame(loaded: Boolean = true) {
        notFirstLaunch()
        grantPermissions()
        controller = launch()
        // Waits until the splash ad has been added to its container; the 1600 ms that follow let
        // the splash close.
        until { game.findViewById<ViewGroup>(R.id.fl_ad_container).childCount == 1 }
        advance(1600)
        // check throws IllegalStateException rather than an assertion failure, so a broken setup
        // is told apart from a failed test: at this point the start view must be hidden and the
        // loading overlay must still cover the game.
        check(!game.shown(R.id.sv_main_start) && game.shown(R.id.cl_main_progress))
        // Tests that need the moment of loading pass false and post event 1 themselves.
        if (loaded) post(1)
    }

    /**
     * Counts exact matches, so each call string must be written just as the page sends it,
     * trailing semicolon included.
     */
    private fun count(call: String) = gameCalls().count { it == call }

    @Test
    fun gameLoaded_hidesOverlay_checksUpdate_resumesMusic_showsDebugLabel() {
        openGame(loaded = false)
        // Marked debuggable before the load event, so the page shows its debug label when it
        // handles that event.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        post(1)
        // 900 ms after the load event the overlay is still up and by 1000 ms it is gone, which
        // pins its hide delay between the two.
        advance(900)
        assertTrue(game.shown(R.id.cl_main_progress))
        advance(100)
        assertFalse(game.shown(R.id.cl_main_progress))
        waitForGameCall("replayMusic();")
        waitForGameCall("showNewVersionTips();") // a newer version is on the server
        // The version name the stub backend offers is saved under newVersionName once the update
        // check finds it newer.
        assertEquals(backend.latestVersionName, SPUtils.getInstance().getString("newVersionName"))
        val label = game.findViewById<TextView>(R.id.tv_debug_mode)
        assertTrue(game.shown(R.id.tv_debug_mode))
        // A long click on the debug label opens the DMDialog.
        label.performLongClick()
        assertTrue(ShadowDialog.getLatestDialog() is DMDialog)
    }

    @Test
    fun exit_showsSplashThenFinishes() {
        openGame()
        // Event 2 brings the splash back over the game; the activity finishes only after the
        // splash ad is placed and 1600 ms more pass, the same timing as at launch.
        post(2)
        assertTrue(game.shown(R.id.sv_main_start))
        until { game.findViewById<ViewGroup>(R.id.fl_ad_container).childCount == 1 }
        assertFalse(game.isFinishing)
        advance(1600)
        assertTrue(game.isFinishing)
        // Taken through the full teardown so the bus registration is checked after destroy.
        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(game)) // a new launch's page alone gets the game's events
    }

    @Test
    fun wechatBind_toldToTheGame() {
        openGame()
        post(6)
        // With no WeChat package installed, event 6 only shows a toast and records no binding.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        // A package under WeChat's name and a fixed device id let the next attempt reach the
        // backend.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        post(6)
        waitForGameCall("bindWechatSuccess();")
        val bound = backend.wechatBindings.toMap()
        // Exactly one binding after the first success, and its value is non-empty.
        assertEquals(1, bound.size)
        assertTrue(bound.values.single().isNotEmpty())
        post(6) // the same device signs in as the same WeChat user
        until { count("bindWechatSuccess();") == 2 }
        // The repeat bind leaves the map unchanged: same key, same value.
        assertEquals(bound, backend.wechatBindings)
        // With the backend stopped, the bind ends in bindWechatFailed and a failure toast.
        backend.stop()
        post(6)
        waitForGameCall("bindWechatFailed();")
        assertEquals("绑定微信失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pages_openAndIdiomAnswerReturnsToTheGame() {
        openGame()
        // Events 19 and 20 open the policy and agreement pages; assertPrivacyPage checks each
        // one's title and URL and closes it.
        post(19)
        assertPrivacyPage(shadowOf(game).nextStartedActivity, UrlConfig.policyUrl, "隐私政策")
        post(20)
        assertPrivacyPage(shadowOf(game).nextStartedActivity, UrlConfig.agreementUrl, "用户服务协议")
        post(11)
        val service = shadowOf(game).nextStartedActivity
        assertEquals(CustomerServiceActivity::class.java.name, service.component!!.className)
        // The game is paused before the service page is set up and stopped after it, the order
        // Android uses when a new activity covers an old one.
        controller.pause()
        val page = Robolectric.buildActivity(CustomerServiceActivity::class.java, service).setup().get()
        controller.stop()
        // Event 9 must close the covering page but not the game; bringing the game back then sends
        // it backFromIdiomAnswer.
        post(9)
        assertTrue(page.isFinishing)
        assertFalse(game.isFinishing)
        controller.restart().resume()
        waitForGameCall("backFromIdiomAnswer();")
    }

    @Test
    fun logoutPage_exitClosesEveryActivity() {
        openGame()
        // Event 17 starts the logout hint page; idling the main looper lets posted work run before
        // the started intent is read.
        post(17)
        shadowOf(Looper.getMainLooper()).idle()
        val hint = shadowOf(game).nextStartedActivity
        assertEquals(LogoutHintActivity::class.java.name, hint.component!!.className)
        val page = Robolectric.buildActivity(LogoutHintActivity::class.java, hint).setup().get()
        // The exit button, taken from the SDK's own resources, must finish both the hint page and
        // the game.
        page.findViewById<android.view.View>(com.obraren.sceneadsdk.R.id.exit_btn).performClick()
        assertTrue(page.isFinishing && game.isFinishing)
    }

    @Test
    fun shakeBackAndMusic_reachTheGame() {
        openGame()
        // The load event's replayMusic is awaited first, so the later count of two includes it.
        waitForGameCall("replayMusic();")
        post(18)
        waitForGameCall("onShake();")
        // With back handling enabled on the game fragment, a back press goes to the game script as
        // onBackPressed and the activity stays open.
        game.getFragment(AppActivity::class.java)!!.enableOnBackPressed(true) // as the game asks through the bridge
        game.onBackPressed()
        waitForGameCall("onBackPressed();")
        assertFalse(game.isFinishing)
        controller.pause().resume()
        post(901)
        // After a pause, a resume and event 901, a second replayMusic must appear.
        until { count("replayMusic();") == 2 }
        post(21) // the game asks for a real back
        assertTrue(game.isFinishing)
        // Event 21 finishes the page without passing a second onBackPressed to the game.
        assertEquals(1, count("onBackPressed();"))
    }

    @Test
    fun notificationClick_routedByType_andHideStart() {
        openGame()
        // Each pair maps the notificationType extra to the string the game receives: 0 gives "2",
        // 4 gives "3", 5 gives "5".
        for ((type, told) in listOf(0 to "2", 4 to "3", 5 to "5")) {
            // A new intent flagged as coming from a notification shows the splash before the game
            // is told.
            controller.newIntent(launcherIntent(Intent().putExtra("startFromNotify", true).putExtra("notificationType", type)))
            assertTrue(game.shown(R.id.sv_main_start)) // the splash first
            advance(500)
            waitForGameCall("onNotificationClick(\"$told\");")
            // Event 22 hides the splash, so the next round starts from a visible game.
            post(22)
            assertFalse(game.shown(R.id.sv_main_start))
        }
    }

    @Test
    fun backAfterMoreThan10s_showsTheSplash() {
        openGame()
        // Sends the page to the background for the given virtual time, brings it back and returns
        // any activity started on the return.
        fun away(millis: Long): Intent? {
            controller.pause().stop()
            advance(millis)
            controller.restart().resume()
            return shadowOf(game).nextStartedActivity
        }
        // An absence of 9 s starts nothing.
        assertNull(away(9_000))
        post(10) // the game leaves for a moment (an ad): no splash on return
        // After event 10, an 11 s absence still starts nothing, but the next 11 s absence does, so
        // the event covers only one return.
        assertNull(away(11_000))
        val splash = away(11_000)!!
        assertEquals(TransferActivity::class.java.name, splash.component!!.className)
        // The splash comes as a TransferActivity flagged justShowStart; delivering it to the game
        // shows the start view, which closes 1600 ms after its ad is placed.
        assertTrue(splash.getBooleanExtra("justShowStart", false))
        controller.newIntent(launcherIntent(splash))
        assertTrue(game.shown(R.id.sv_main_start))
        until { game.findViewById<ViewGroup>(R.id.fl_ad_container).childCount == 1 }
        advance(1600)
        assertFalse(game.shown(R.id.sv_main_start))
    }

    @Test
    fun oaidEvent_sendsDeviceInfoAtOnce_andOnlyOnce() {
        controller = launch() // first launch: the device info would go after 1 s
        // Event 16 arrives before the privacy dialog; the test then passes the 1 s mark and
        // expects exactly one dialog shown in all.
        post(16)
        until { ShadowDialog.getLatestDialog() is PrivacyAgreementDialog }
        advance(2000)
        // A real sleep plus idling lets background replies arrive and their main-thread callbacks
        // run.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun oaidEventAfterTheStart_onlySavesTheDeviceInfoAgain() {
        // A fixed device id lets the stub backend keep a channel for this device.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        openGame()
        advance(1000)
        Thread.sleep(300) // the start flow's own requests end
        shadowOf(Looper.getMainLooper()).idle()
        // The stub now reports a different original channel for this device; event 16 must lead to
        // it being saved locally.
        backend.originalChannels["device-1"] = "3470003"
        post(16)
        until { PreferenceHelper.getSavedChannelId() == "3470003" }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(game.shown(R.id.cl_main_progress)) // no second start flow over the loaded game
    }
}
