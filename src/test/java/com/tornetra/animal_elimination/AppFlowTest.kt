package com.tornetra.animal_elimination

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import com.blankj.utilcode.util.Utils
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.PreferenceHelper
import com.tornetra.backend.StubBackend
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Base of the app's flow tests: the real AppContext, the stub backend on loopback, the app opened from its
 * launcher as AppStart does. The main looper runs its due work while the backend answers on real threads.
 */
abstract class AppFlowTest {
    val app get() = RuntimeEnvironment.getApplication() as AppContext
    val backend = StubBackend()
    private val games = mutableListOf<MainGameActivity>()

    @Before
    fun startBackend() {
        // on a device utilcodex's manifest provider does this at process start; Robolectric makes providers lazily
        Utils.init(app)
        System.setProperty(UrlConfig.BASE_URL_PROPERTY, backend.start())
    }

    @After
    fun cleanUp() {
        // MainGameActivity never leaves EventBus's static default bus; later tests must not reach it
        games.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
        runCatching { backend.stop() }
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Not the first launch: no privacy dialog and no delay before the device info is sent. */
    fun notFirstLaunch() = PreferenceHelper.putBoolean("isFirstInto", false)

    /** What the launcher hands on (it closes itself at once). */
    fun launcherIntent(extras: Intent = Intent()): Intent {
        val launcher = Robolectric.buildActivity(TransferActivity::class.java, extras).setup()
        check(launcher.get().isFinishing)
        launcher.pause().stop().destroy()
        return shadowOf(launcher.get()).nextStartedActivity
    }

    fun launch(extras: Intent = Intent()): ActivityController<MainGameActivity> =
        Robolectric.buildActivity(MainGameActivity::class.java, launcherIntent(extras)).setup().also { games += it.get() }

    /** Runs due main-thread work (no time passes) until [done], waiting for real threads in between. */
    fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        val looper = shadowOf(Looper.getMainLooper())
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
    }

    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun MainGameActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The calls the game received (the Cocos stand-in logs each script under tag CocosGame). */
    fun gameCalls() = ShadowLog.getLogsForTag("CocosGame").map { it.msg.removePrefix("window.AppBridge.") }

    fun waitForGameCall(call: String) = until { call in gameCalls() }
}
