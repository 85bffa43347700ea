/*
 * Drives ReminderNotifier's timer on a TestScheduler. startAt points RxJava's computation
 * scheduler at the test clock, shifts the default time zone so the local clock reads a chosen hour
 * and 30 minutes, and reruns app.onCreate so the timer starts under both. Each test then advances
 * the test clock and reads the titles of posted notifications from the shadow NotificationManager.
 * tearDown puts back RxJava's default schedulers and the original zone, which later tests would
 * otherwise inherit. The last two tests call ReminderNotifier.showNotification and
 * DownloadNotifier's permission helpers directly.
 */
package com.tornetra.animal_elimination.utils

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Process
import android.provider.Settings
import com.tornetra.animal_elimination.AppFlowTest
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit

// ReminderNotifier's timer, started with the app, and its notification; DownloadNotifier's permission helpers.
@RunWith(RobolectricTestRunner::class)
class NotifierTest : AppFlowTest() {
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val zone = TimeZone.getDefault()
    private val scheduler = TestScheduler()

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        TimeZone.setDefault(zone)
    }

    /** Starts the app's main process again on a test clock, in a zone where it is [hour]:30 now. */
    private fun startAt(hour: Int) {
        // The handler must be in place before onCreate, since the timer takes its scheduler when
        // it is created.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        // Minutes to add to UTC so that local time is [hour]:30. For example, hour 16 at 10:00 UTC
        // gives (990 - 600) mod 1440 = 390, a +6:30 zone.
        val offset = Math.floorMod(hour * 60 + 30 - System.currentTimeMillis() / 60_000 % 1440, 1440L)
        // Offsets above 12 hours become negative ones, keeping the zone within ±12 h, so 1000
        // minutes becomes -440; the minutes are then turned into milliseconds.
        TimeZone.setDefault(SimpleTimeZone(((if (offset > 720) offset - 1440 else offset) * 60_000).toInt(), "test"))
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null)))
        app.onCreate()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    /**
     * One tick moves the clock from [hour]:30 to the next full hour.
     */
    private fun tick() = scheduler.advanceTimeBy(30, TimeUnit.MINUTES)

    private fun titles() = shadowOf(manager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test
    fun tickAt16PostsTheSecondReminder() {
        startAt(16)
        tick()
        assertEquals(listOf("提现成功"), titles())
        val n = shadowOf(manager).allNotifications.single()
        assertEquals(TransferActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        assertEquals(DownloadNotifier.CHANNEL_ID, n.channelId)
        assertNotNull(manager.getNotificationChannel(DownloadNotifier.CHANNEL_ID))
    }

    @Test
    fun morningReminder_notOnTheInstallDay() {
        app.getSharedPreferences("animal_elimination", 0).edit().clear().commit() // a fresh install
        startAt(8)
        // With preferences cleared, onCreate writes the install time.
        assertNotEquals(0L, PreferenceHelper.getLong(INSTALLED))
        tick()
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun morningReminder_onLaterDays_installTimeKept() {
        val yesterday = System.currentTimeMillis() - 86_400_000
        PreferenceHelper.putLong(INSTALLED, yesterday)
        startAt(8)
        // A stored install time is kept by onCreate, not overwritten.
        assertEquals(yesterday, PreferenceHelper.getLong(INSTALLED))
        tick()
        assertEquals(listOf("收利息啦"), titles())
    }

    @Test
    fun showNotificationReplacesItsLastOne() {
        val open = PendingIntent.getActivity(app, 0, Intent(app, TransferActivity::class.java), 0)
        ReminderNotifier.showNotification(app, "一", "first", open)
        ReminderNotifier.showNotification(app, "二", "second", open)
        // Only the second notification is left: the first was replaced rather than added to.
        assertEquals(listOf("二"), titles())
        assertNotNull(manager.getNotificationChannel("com.example.reminder"))
    }

    @Test
    fun notificationPermissionHelpers() {
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(DownloadNotifier.isNotificationEnabled(app))
        DownloadNotifier.openNotificationSettings(app)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("com.ddcy.mjba", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // Settings are opened from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    companion object {
        /**
         * Preference key under which the install time is stored.
         */
        const val INSTALLED = "user_first_install_time"
    }
}
