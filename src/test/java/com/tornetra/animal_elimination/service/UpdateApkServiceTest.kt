package com.tornetra.animal_elimination.service

import android.app.ActivityManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.SPUtils
import com.liulishuo.okdownload.OkDownloadProvider
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.utils.DownloadNotifier
import com.tornetra.animal_elimination.utils.FileUtils
import com.tornetra.animal_elimination.utils.PreferenceHelper
import com.tornetra.backend.StubBackend
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.lib.Cocos2dxHelper
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// The update check after the game loads and UpdateApkService's download, against the stub backend.
@RunWith(RobolectricTestRunner::class)
class UpdateApkServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main get() = shadowOf(Looper.getMainLooper())
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val backend = StubBackend()
    private var game: MainGameActivity? = null

    @Before
    fun setUp() {
        System.setProperty(UrlConfig.BASE_URL_PROPERTY, backend.start())
        // What a device gives the app: Robolectric does not create the manifest's providers, and reports no free space.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.ddcy.mjba.com.liulishuo.okdownload")
        ShadowStatFs.registerStats(app.filesDir, 1000, 1000, 1000)
        // FileProvider keeps the roots it read in a static cache, which would still name an earlier test's data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun tearDown() {
        game?.let { EventBus.getDefault().unregister(it) } // the activity never leaves the static bus
        backend.stop()
    }

    private fun waitFor(what: () -> Boolean) {
        repeat(150) {
            if (what()) return
            Thread.sleep(20)
            main.idleFor(Duration.ofMillis(100))
        }
        fail("timed out")
    }

    /** The game page, told by the game (as the bridge does) that it has loaded. */
    private fun loadGame() {
        game = Robolectric.buildActivity(MainGameActivity::class.java).setup().get()
        EventBus.getDefault().post(CocosEvent(1))
    }

    private fun updateDialog(): Dialog? = ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.btn_update_now) != null }

    private fun textOf(n: Notification, id: Int) =
        n.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(id).text.toString()

    /**
     * Runs the service as the system does, then steps okdownload's main-thread callbacks one at a time, letting
     * the progress thread catch up after each. Returns the progress texts the notification showed.
     */
    private fun download(intent: Intent): List<String> {
        Robolectric.buildService(UpdateApkService::class.java, intent).create().startCommand(0, 1)
        val shown = mutableListOf<String>()
        repeat(1000) {
            val n = notifications.getNotification(DownloadNotifier.NOTIFICATION_ID)
            n?.let { shown += textOf(it, R.id.tv_progress) }
            if (n != null && textOf(n, R.id.tv_download_tip) == "下载完成") return shown
            if (main.isIdle) Thread.sleep(10) else main.runOneTask()
            Thread.getAllStackTraces().keys.filter { it.name == "UpdateEvent" && it.isAlive }
                .forEach { runCatching { shadowOf((it as HandlerThread).looper).idle() } }
        }
        fail("the download notification never showed the completion")
        return shown
    }

    private fun assertInstalls(intent: Intent) {
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("com.ddcy.mjba.fvfileProvider", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertArrayEquals(backend.apk, File(intent.getStringExtra("downloadFilePath")!!).readBytes())
    }

    @Test
    fun forcedUpdateDownloadsWithProgressAndEndsWithTheInstallIntent() {
        backend.forceUpdate = true
        loadGame()
        waitFor { updateDialog() != null }
        updateDialog()!!.findViewById<View>(R.id.btn_update_now).performClick()
        val intent = shadowOf(app).nextStartedService
        assertEquals(UpdateApkService::class.java.name, intent.component!!.className)
        assertEquals(FileUtils.instance.getFilePath(backend.latestVersionName), intent.getStringExtra("downloadFilePath"))

        // okdownload's callbacks reach the main thread only once the test steps it, after the whole file has come
        // in; its progress sum then starts at the full length, so the percentages shown run past 100 here.
        val progress = download(intent)
        assertEquals("", progress.first())
        assertTrue(progress.toString(), progress.last().matches(Regex("\\d+%")))
        assertInstalls(intent)
        assertFalse(PreferenceHelper.getBoolean("isNewVersionDownload")) // not asked for
    }

    @Test
    fun newVersionIsToldToTheGameAndEvent12DownloadsOnceWhileRecentOrRunning() {
        SPUtils.getInstance().remove("newVersionName") // SPUtils keeps its instance across tests
        loadGame()
        waitFor { SPUtils.getInstance().getString("newVersionName") == backend.latestVersionName }
        val gl = CountDownLatch(1)
        Cocos2dxHelper.runOnGLThread { gl.countDown() }
        assertTrue(gl.await(5, TimeUnit.SECONDS))
        assertTrue(ShadowLog.getLogsForTag("CocosGame").any { it.msg == "window.AppBridge.showNewVersionTips();" })
        assertNull(updateDialog())

        EventBus.getDefault().post(CocosEvent(12))
        main.idle()
        val intent = shadowOf(app).nextStartedService
        assertTrue(intent.getBooleanExtra("hasNewVersionReward", false))
        EventBus.getDefault().post(CocosEvent(12)) // within 2 s
        main.idle()
        assertNull(shadowOf(app).nextStartedService)
        Thread.sleep(2000) // past 2 s (the guard reads the wall clock), while the system still reports the download running
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(
            listOf(ActivityManager.RunningServiceInfo().apply { service = intent.component }))
        EventBus.getDefault().post(CocosEvent(12))
        main.idle()
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.toast_download_new_version_apk_repeated), ShadowToast.getTextOfLatestToast())

        download(intent)
        assertInstalls(intent)
        assertTrue(PreferenceHelper.getBoolean("isNewVersionDownload"))
    }

    @Test
    fun wrongContentMd5EndsTheNotificationWithoutInstalling() {
        backend.wrongApkMd5 = true
        val intent = Intent(app, UpdateApkService::class.java)
            .putExtra("downloadUrl", "${backend.baseUrl}/download/app-${backend.latestVersionCode}.apk")
            .putExtra("downloadFilePath", FileUtils.instance.getFilePath(backend.latestVersionName))
            .putExtra("hasNewVersionReward", true)
        assertTrue(download(intent).isNotEmpty())
        assertArrayEquals(backend.apk, File(intent.getStringExtra("downloadFilePath")!!).readBytes())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(PreferenceHelper.getBoolean("isNewVersionDownload"))
    }
}
