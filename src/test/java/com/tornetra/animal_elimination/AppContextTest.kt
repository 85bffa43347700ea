/*
 * Re-runs AppContext.onCreate as the main process or a named secondary process, on a device with a
 * chosen ANDROID_ID. It checks the saved oaid and the request header, game event 16 on EventBus,
 * the WebView data-directory suffix, channel SDK start against the stub backend, and how push
 * tokens are kept. The test instance subscribes to EventBus's default bus only between @Before and
 * @After.
 */
package com.tornetra.animal_elimination

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.provider.Settings
import com.abcde.something.XmossSdk
import com.tornetra.animal_elimination.push.bean.PushToken
import com.tornetra.animal_elimination.utils.PreferenceHelper
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** AppContext's start in the main and other processes, its SDK start for a channel and its push ids. */
@RunWith(RobolectricTestRunner::class)
class AppContextTest : AppFlowTest() {
    private val events = CopyOnWriteArrayList<Int>()

    @Subscribe
    fun onEvent(e: CocosEvent) {
        events += e.what
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    /**
     * Unregistering keeps this instance off the static bus for later tests.
     */
    @After
    fun stopListening() = EventBus.getDefault().unregister(this)

    /** Starts the application again as a process named [processName] would, on a device with [androidId]. */
    private fun restart(androidId: String?, processName: String = app.packageName) {
        Thread.sleep(300) // the first start's identifier request (made without an ANDROID_ID) ends first
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        // Both the stored oaid and the one in memory are cleared, so this start must fetch its
        // own.
        PreferenceHelper.putString("oaid", null)
        AppContext.mOaId = null
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The only running process listed has this pid, so AppContext takes processName as its own
        // process name.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)))
        app.onCreate()
        Thread.sleep(300) // the identifier SDK is asked on the io scheduler
    }

    @Test
    fun mainProcess_savesOaid_tellsTheGame_andWaitsForConsent() {
        restart("android-1")
        until { PreferenceHelper.getString("oaid") != null }
        assertEquals(PreferenceHelper.getString("oaid"), AppContext.createRequestHeader().oaid)
        // The game is told through a CocosEvent whose what is 16.
        until { 16 in events }
        assertNull(app.getPushId()) // consent-gated: no push registration before the agreement
    }

    @Test
    fun noOaid_whenTheDeviceGivesNone() {
        restart(null)
        // With no ANDROID_ID, no oaid is saved and no event is posted.
        assertNull(PreferenceHelper.getString("oaid"))
        assertEquals("", AppContext.createRequestHeader().oaid)
        assertTrue(events.isEmpty())
    }

    @Test
    fun secondaryProcess_getsOnlyTheWebViewSuffix() {
        restart("android-1", "com.ddcy.mjba:remote")
        // getDataDirectorySuffix is private in WebViewFactory, so it is reached by reflection. It
        // returns the full process name.
        val suffix = Class.forName("android.webkit.WebViewFactory").getDeclaredMethod("getDataDirectorySuffix")
        assertEquals("com.ddcy.mjba:remote", suffix.apply { isAccessible = true }.invoke(null))
        // The secondary process saves no oaid.
        assertNull(PreferenceHelper.getString("oaid"))
    }

    @Test
    fun initSDKForChannel_withoutOriginalChannel_asksTheServer_thenStartsSdks() {
        // The xmoss_sdk prefs are cleared, so initSDKForChannel has no stored original channel.
        XmossSdk.getContext()?.getSharedPreferences("xmoss_sdk", 0)?.edit()?.clear()?.commit()
        app.initSDKForChannel()
        until { PreferenceHelper.getSavedSecondChannelId() != null }
        // The stub backend answers with channel 3470001. After that, a push id arrives.
        assertEquals("3470001", PreferenceHelper.getSavedSecondChannelId())
        until { app.getPushId() != null }
    }

    @Test
    fun repeatedPushIdIsIgnored_headerCarriesTheFirst() {
        app.setPushId(PushToken("a", 1))
        app.setPushId(PushToken("b", 2))
        app.setPushId(PushToken("a", 3))
        // A token equal to one already seen is ignored, so "b" stays the push id.
        assertEquals("b", app.getPushId())
        val header = AppContext.createRequestHeader()
        // The header keeps the first token's id and type.
        assertEquals("a", header.gt_cid)
        assertEquals(1, header.gt_type)
    }
}
