/*
 * Tests PowerSaveMonitor, PowerSaveMonitor2 and BatteryLifeEstimator by sending real battery,
 * power, screen and airplane-mode broadcasts through the application. It then reads back the
 * broadcasts the monitors send and the SharedPreferences they write. setUp resets
 * SdkContextHolder, attaches the SDK and clears SystemStateMonitor's static instance, so each test
 * builds fresh singletons against its own application. Every send runs the main looper before
 * returning, so the receivers have already acted when the asserts run.
 */
package com.obraren.sceneadsdk.lockscreen.utils

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.BatteryManager.*
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import com.obraren.sceneadsdk.core.SceneAdSdk
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.MobileDataUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PowerSaveMonitorTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * These are the actions the monitors broadcast. Tests filter the recorded broadcasts by them.
     */
    private val changed = "xmscenesdk.powersave.contants.ACTION_BATTERY_CHANGED"
    private val answer = "com.fafa.applocker.gowidget.powersave.constants.answer_available_time"

    @Before
    fun setUp() {
        // clearContext is reached through a throwaway anonymous subclass, which drops any context
        // held from an earlier test before init stores this one.
        object : SdkContextHolder() {}.clearContext()
        SdkContextHolder.init(app)
        SceneAdSdk.applicationAttach(app)
        // Setting the private static field to null makes the next getInstance build a new monitor.
        SystemStateMonitor::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        PowerSaveMonitor.getInstance().clearContext()
        PowerSaveMonitor2.getInstance().clearContext()
    }

    /**
     * Temperature is in tenths of a degree Celsius, so 250 means 25.0. Status is charging exactly
     * when plugged is not 0.
     */
    private fun battery(level: Int, scale: Int = 100, plugged: Int = 0, temp: Int = 250) =
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, scale)
            .putExtra(EXTRA_PLUGGED, plugged).putExtra(EXTRA_TEMPERATURE, temp)
            .putExtra(EXTRA_STATUS, if (plugged != 0) BATTERY_STATUS_CHARGING else BATTERY_STATUS_DISCHARGING)

    @Suppress("DEPRECATION")
    private fun send(i: Intent) {
        // BATTERY_CHANGED goes out sticky, so a receiver registered later still gets the latest
        // state.
        if (i.action == Intent.ACTION_BATTERY_CHANGED) app.sendStickyBroadcast(i) else app.sendBroadcast(i)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Every broadcast the application has sent so far with this action, oldest first.
     */
    private fun sent(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun rebroadcastsLevelFromLevelAndScale() {
        PowerSaveMonitor.getInstance()
        // A level of 45 on a scale of 50 comes out as 90 percent.
        send(battery(45, 50))
        val out = sent(changed).last()
        assertEquals(90, out.getIntExtra("extra_level", -1))
        assertEquals(PowerSaveMonitor.STATE_IDLE, out.getIntExtra("extra_logical_state", -1))
        assertEquals(12, out.getIntExtra("extra_total_time", 0))
        send(battery(45, 50))
        // Repeating the same level sends no second broadcast.
        assertEquals(1, sent(changed).size)
        send(battery(199, 200))
        // 199/200 is 99.5 percent and is passed on as 99.
        assertEquals(99, sent(changed).last().getIntExtra("extra_level", -1))
        send(battery(0, 100))
        // A level of 0 sends nothing new; the count stays at 2.
        assertEquals(2, sent(changed).size)
    }

    @Test
    fun tenHoursOnChargerIsExcessiveUntilUnplugged() {
        PowerSaveMonitor.getInstance()
        send(battery(45, 50, plugged = BATTERY_PLUGGED_AC))
        send(Intent(Intent.ACTION_POWER_CONNECTED))
        // Plugged in with power connected, the state is STATE_CHARGING.
        assertEquals(PowerSaveMonitor.STATE_CHARGING, sent(changed).last().getIntExtra("extra_logical_state", -1))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm fires 36,000,000 ms (10 hours) after now on the elapsed-realtime clock.
        assertEquals(SystemClock.elapsedRealtime() + 36_000_000, alarm.triggerAtTime)
        // Firing the alarm's PendingIntent by hand stands in for the ten hours passing; idle lets
        // the receiver run.
        alarm.operation!!.send()
        idle()
        val out = sent(changed).last()
        assertEquals(PowerSaveMonitor.STATE_EXCESSIVE, out.getIntExtra("extra_logical_state", -1))
        assertEquals(-1, out.getIntExtra("extra_total_time", 0))
        send(battery(46, 50, plugged = BATTERY_PLUGGED_AC))
        // A new level while still plugged keeps the excessive state.
        assertEquals(PowerSaveMonitor.STATE_EXCESSIVE, sent(changed).last().getIntExtra("extra_logical_state", -1))
        send(Intent(Intent.ACTION_POWER_DISCONNECTED))
        // Unplugging cancels the alarm and stores the time charging ended.
        assertNull(alarms.nextScheduledAlarm)
        assertTrue(prefs("sys_configuration").getLong("last_charge_end_time", 0) > 0)
        send(battery(46, 50))
        assertEquals(PowerSaveMonitor.STATE_IDLE, sent(changed).last().getIntExtra("extra_logical_state", -1))
    }

    @Test
    fun highTemperatureRecordedAtMostEveryTwoHours() {
        // high_temp_key is set before the monitor is created.
        prefs("sys_setting_configuration").edit().putInt("high_temp_key", 1).commit()
        PowerSaveMonitor.getInstance()
        val saved = { prefs("sys_configuration").getLong("last_high_tiem_alarm_time", 0) }
        // The clock moves 3 hours ahead first, so a first recording is not blocked by the two-hour
        // spacing, counted from a stored time of 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3))
        send(battery(80, temp = 399))
        // 39.9 °C is not recorded, while 40.5 °C below is, so the cut-off lies between them.
        assertEquals(0, saved())
        send(battery(80, temp = 405))
        val first = SystemClock.elapsedRealtime()
        assertEquals(first, saved())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        // Levels 80, 81 and 82 differ, so each intent is a real change. One hour after the first
        // recording, the stored time stays put.
        send(battery(81, temp = 410))
        assertEquals(first, saved())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2))
        send(battery(82, temp = 410))
        // Three hours after the first recording, the new time replaces it.
        assertEquals(SystemClock.elapsedRealtime(), saved())
    }

    @Test
    fun samplesCountFullyFrom23On() {
        // Builds n samples, each mapping all seven keys to 0.01.
        val samples = { n: Int -> ArrayList((1..n).map {
            listOf("comm_mode", "wifi", "gprs", "brightness", "bluetooth", "autosync", "gps").associateWith { 0.01 } }) }
        // Wi-Fi on, at 50%: the weight is 1, so 50 / (0.01 Wi-Fi + 0.01 screen + 0.0027 wakeups) + 1.
        val days = { n: Int -> BatteryLifeEstimator.estimateUsageDays(app, 50, 0, 1, 0, 0, 0, 0, 125, 30.0, 0, samples(n)) }
        // 50 / 0.0227 ≈ 2202.6, plus 1 ≈ 2203.6, which comes out as 2203. 40 samples give the
        // same, so from 23 samples on the count no longer changes the result.
        assertEquals(2203, days(23))
        assertEquals(2203, days(40))
    }

    @Test
    fun systemChangesAreRelayedAndReestimateEndurance() {
        // GPS is off, so it adds nothing to the first estimate.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        PowerSaveMonitor2.getInstance()
        send(battery(45, 50))
        // The first estimate at 90 percent is 4336.
        assertEquals(4336, sent(answer).last().getIntExtra("endurance_time", 0))

        send(Intent(Intent.ACTION_SCREEN_OFF))
        // Screen-off is passed on exactly once, as STATE_OFF.
        val screen = sent(SystemStateMonitor.ACTION_SCREEN_CHANGED).single()
        assertEquals(SystemStateMonitor.STATE_OFF, screen.getIntExtra(SystemStateMonitor.EXTRA_STATUS, -1))

        send(Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true))
        // A second idle runs work posted while the broadcast was handled.
        idle()
        val out = sent(answer).last()
        assertEquals(4984, out.getIntExtra("endurance_time", 0))
        // add_time is the gain over the last estimate: 4984 - 4336 = 648.
        assertEquals(648, out.getIntExtra("add_time", 0))

        Settings.Global.putInt(app.contentResolver, MobileDataUtils.SETTING_MOBILE_DATA, 1)
        // notifyChange on the mobile-data setting's URI wakes the content observer. Turning mobile
        // data on is passed on as STATE_ON and cuts the estimate to 3454.
        app.contentResolver.notifyChange(MobileDataUtils.getSettingUri(), null)
        idle()
        assertEquals(SystemStateMonitor.STATE_ON, sent(SystemStateMonitor.ACTION_GPRS_CHANGED).last()
            .getIntExtra(SystemStateMonitor.EXTRA_STATUS, -1))
        assertEquals(3454, sent(answer).last().getIntExtra("endurance_time", 0))
    }
}
