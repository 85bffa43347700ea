/*
 * Tracks battery and charger state for the lock screen as a lazily created singleton and
 * re-broadcasts it as an app-specific intent carrying a mode, an estimated charge time, the level
 * and a logical state. One receiver follows battery changes, plug and unplug, and a ten-hour alarm
 * set at plug-in that marks the charge as excessive. Unplug is handed to a message handler, which
 * cancels that alarm and recomputes the mode. A second receiver watches battery temperature and
 * records a high-temperature reminder time in shared preferences, at most once every two hours.
 * clearContext unregisters both receivers and drops the singleton, so the next getInstance builds
 * a fresh one.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import unnamed.CallbackHandler;
import unnamed.LockScreenSettings;

public class PowerSaveMonitor extends SdkContextHolder {

    /**
     * A double divisor keeps the fraction: 405 tenths becomes 40.5 degrees.
     */
    private static final double TENTHS_DIVISOR = 10.0;

    public static final int STATE_IDLE = 0;

    public static final int STATE_CHARGING = 1;

    public static final int STATE_FULL = 2;

    public static final int STATE_EXCESSIVE = 3;

    public static final int STATE_CHARGING_NOT_FULL = 1;

    public static final int STATE_UNPLUGGED = 0;

    public static final int STATE_PLUGGED = 2;

    public static final int MODE_NONE = -1;

    private static final int MODE_NORMAL = 0;

    private static final int MODE_LOW_POWER = 1;

    private static final int MODE_EXCESSIVE = 2;

    private static final int MSG_BATTERY_FULL = 3;

    private static final int MSG_INIT = 2;

    private static final int MSG_CANCEL_NOTIFICATION = 0;

    /**
     * 1000 * 60 * 60 * 10 = 36,000,000 ms, well within int range.
     */
    private static final int TEN_HOURS_MS = 1000 * 60 * 60 * 10;

    private static PowerSaveMonitor instance;

    private BroadcastReceiver chargeReceiver;

    private BroadcastReceiver highTempReceiver;

    private AlarmManager alarmManager;

    /**
     * MODE_NONE while no power is connected; MODE_EXCESSIVE once the ten-hour alarm has fired on a
     * connected charger.
     */
    private int mode = MODE_NONE;

    private int level;

    /**
     * Level captured at plug-in; when the battery later reads 100, a value below 20 here selects
     * MODE_LOW_POWER.
     */
    private int savedLevel;

    /**
     * Starts at -1, as lastLevel does, so the first battery change is never skipped as a
     * duplicate.
     */
    private int lastTemperature = -1;

    private int levelAtPlugIn;

    private int initialLevel;

    /**
     * Estimated charge time from ChargeTimeEstimator, or -1 when the battery is full or the charge
     * is excessive.
     */
    private int totalTime;

    private long lastPowerTime;

    private int lastStatus;

    private int pendingLevel = 0;

    private int lastLevel = -1;

    private PendingIntent excessivePendingIntent;
    /**
     * Reminder time on the elapsedRealtime clock; null until first loaded from or written to
     * preferences.
     */
    private Long highTempAlarmTime;
    /**
     * Set back to true whenever the temperature is below 40 degrees or the reminder setting is
     * off.
     */
    private boolean highTempAllowed = true;

    private PowerSaveMonitor() {
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        level = BatteryLevelReader.getBatteryLevel(appContext);
        levelAtPlugIn = level;
        lastPowerTime = SystemClock.elapsedRealtime();
        initialLevel = savedLevel = level;
        // updateChargeMode reads level and savedLevel, so both are set before this call.
        updateChargeMode();

        IntentFilter chargeFilter = new IntentFilter();
        chargeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        chargeFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        chargeFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        chargeFilter.addAction("xmscenesdk.powersave.contants.ACTION_PENDING_EXCESSIVE");
        chargeFilter.addAction("xmscenesdk.powersave.constants.ACTION_FORCE_STOP_RINGTONE");
        chargeReceiver = new BatteryChangeReceiver();

        // Registration failures are swallowed so construction continues; because
        // ACTION_BATTERY_CHANGED is sticky, each receiver that does register gets the current
        // battery state straight away.
        try {
            appContext.registerReceiver(chargeReceiver, chargeFilter);
        } catch (Exception e) {
        }

        IntentFilter highTemperatureFilter = new IntentFilter();
        highTemperatureFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        highTempReceiver = new HighTempReceiver();
        try {
            appContext.registerReceiver(highTempReceiver, highTemperatureFilter);
        } catch (Exception e) {

        }

        // handler is a field initializer, and those run before the constructor body, so it already
        // exists here.
        handler.postEmptyMessage(MSG_INIT);

    }

    /**
     * Not synchronized; returns null while appContext is unset and otherwise creates the instance
     * on first call.
     */
    public static PowerSaveMonitor getInstance() {
        if (appContext == null) {
            return null;
        }

        if (instance == null) {
            instance = new PowerSaveMonitor();
        }

        return instance;
    }

    public void refresh() {
        broadcastBatteryState();
    }

    /**
     * A receiver field is cleared only when unregistering it succeeds.
     */
    @Override
    public void clearContext() {
        if (chargeReceiver != null) {
            try {
                appContext.unregisterReceiver(chargeReceiver);
                chargeReceiver = null;
            } catch (Exception e) {
            }
        }

        if(highTempReceiver != null){
            try {
                appContext.unregisterReceiver(highTempReceiver);
                highTempReceiver = null;
            } catch (Exception e) {

            }
        }

        instance = null;
    }

    /**
     * Examples: level 85 on a charger gives MODE_NORMAL and unplugged gives MODE_NONE, both with
     * an estimated time; level 100 on a charger plugged in at 15 gives MODE_LOW_POWER with time
     * -1. Any earlier MODE_EXCESSIVE is overwritten.
     */
    private void updateChargeMode() {
        if (level < 100) {
            if (isPowerConnected()) {
                mode = MODE_NORMAL;
            } else {
                mode = MODE_NONE;
            }
            totalTime = ChargeTimeEstimator.estimateChargeTime(level, null);
        } else {
            if (isPowerConnected()) {
                if (savedLevel < 20) {
                    mode = MODE_LOW_POWER;
                } else {
                    mode = MODE_NORMAL;
                }
            } else {
                mode = MODE_NONE;
            }
            totalTime = -1;
        }
    }

    /**
     * No mode maps to idle and excessive stays excessive; any other mode is full at level 100 and
     * charging below it. refresh ignores the returned value.
     */
    private int broadcastBatteryState() {
        int logicalState;

        if (mode == MODE_NONE) {
            logicalState = STATE_IDLE;
        } else if (mode == MODE_EXCESSIVE) {
            logicalState = STATE_EXCESSIVE;
        } else {
            if (level == 100) {
                logicalState = STATE_FULL;
            } else {
                logicalState = STATE_CHARGING;
            }
        }

        Intent intent = new Intent("xmscenesdk.powersave.contants.ACTION_BATTERY_CHANGED");
        intent.putExtra("extra_mode", mode);
        intent.putExtra("extra_total_time", totalTime);
        intent.putExtra("extra_level", level);
        intent.putExtra("extra_logical_state", logicalState);
        appContext.sendBroadcast(intent);
        return logicalState;
    }

    /**
     * The device counts as powered when it reports either a charging status or a plugged source.
     */
    private boolean isPowerConnected() {
        return BatteryLevelReader.isCharging(appContext)
                || BatteryLevelReader.isPluggedIn(appContext);
    }

    /**
     * Only message 1, posted on unplug, and MSG_CANCEL_NOTIFICATION are acted on; any other
     * message is ignored.
     */
    private CallbackHandler handler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // power disconnected
                case 1:
                    resetOnChargeEnd();
                    break;
                case MSG_CANCEL_NOTIFICATION:
                    cancelNotification();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel("xmscenesdk.powersave.notify", 1);
    }


    private class BatteryChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // This reader value is kept only when the intent lacks a level or scale; otherwise
                // the computed percentage replaces it.
                level = BatteryLevelReader.getBatteryLevel(context);

                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                if (rawLevel == 0) {
                    return;
                }

                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                if (scale == 0) {
                    return;
                }

                // Integer percentage, truncated: raw 45 of scale 50 gives 90, raw 199 of 200 gives
                // 99.
                level = rawLevel * 100 / scale;

                int temperature = BatteryLevelReader.getBatteryTemperature(context);
                // Skips events where neither the level nor the temperature moved.
                if (lastLevel == level && temperature == lastTemperature) {
                    return;
                }

                if (level == 100) {
                    handler.postEmptyMessage(MSG_BATTERY_FULL);
                }

                // Recorded only after the duplicate check, so each event is compared with the last
                // one that was processed.
                lastTemperature = temperature;
                lastLevel = level;

                // An excessive charge stays reported until the charger is removed.
                if (mode != MODE_EXCESSIVE || !isPowerConnected()) {
                    updateChargeMode();
                }
                broadcastBatteryState();

            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                level = BatteryLevelReader.getBatteryLevel(context);
                updateChargeMode();
                // A new charge session: the baselines and savedLevel restart from the current
                // level.
                levelAtPlugIn = level;
                lastPowerTime = SystemClock.elapsedRealtime();
                initialLevel = savedLevel = level;
                broadcastBatteryState();
                // flag the charge as excessive if the power stays connected for ten hours
                long pendingTime = SystemClock.elapsedRealtime() + TEN_HOURS_MS;
                Intent excessiveIntent = new Intent("xmscenesdk.powersave.contants.ACTION_PENDING_EXCESSIVE");
                // Same action and request code each time, so FLAG_CANCEL_CURRENT cancels the
                // PendingIntent from any earlier plug-in before the new alarm is set.
                excessivePendingIntent = PendingIntent.getBroadcast(appContext, 0, excessiveIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                // The wakeup alarm uses the elapsedRealtime clock that pendingTime is computed
                // from, so it fires even while the device sleeps.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingTime, excessivePendingIntent);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                // Unplug handling is deferred to the handler as message 1.
                handler.postEmptyMessage(1);
            } else if (action.equals("xmscenesdk.powersave.contants.ACTION_PENDING_EXCESSIVE")) {
                // An alarm arriving after the charger was removed changes nothing.
                if (!isPowerConnected()) {
                    return;
                }
                mode = MODE_EXCESSIVE;
                totalTime = -1;
                broadcastBatteryState();
            } else if (action.equals("xmscenesdk.powersave.constants.ACTION_FORCE_STOP_RINGTONE")) {
            }
        }
    }

    private void resetOnChargeEnd() {
        level = BatteryLevelReader.getBatteryLevel(appContext);
        // Stores wall-clock time, unlike the elapsedRealtime values used elsewhere.
        saveChargeEndTime(System.currentTimeMillis());
        if (excessivePendingIntent != null) {
            alarmManager.cancel(excessivePendingIntent);
        }
        // Cleared so the next battery change is broadcast even if the level is unchanged.
        lastLevel = -1;
        // The unplug itself ends charging, even when no battery change with a new level follows.
        updateChargeMode();
        broadcastBatteryState();
    }

    private void saveChargeEndTime(long currentTimeMillis) {
        SharedPreferences prefs = appContext.getSharedPreferences("sys_configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_charge_end_time", currentTimeMillis);
        editor.apply();
    }

    /**
     * Example: 412 tenths is 41.2 degrees; with the reminder enabled, the preference flag set and
     * the two-hour window passed, a new reminder time is saved. Below 40 degrees, or with the
     * reminder off, it only resets highTempAllowed.
     */
    private class HighTempReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
                // temperature is reported in tenths of a degree
                int temperature = BatteryLevelReader.getBatteryTemperature(context);
                if ((temperature / TENTHS_DIVISOR) >= 40 && LockScreenSettings.getInstance().isHighTempReminderEnabled()) {
                    if (!isHighTempFlagSet()) {
                        return;
                    }
                    if (!isHighTempAlarmExpired()) {
                        return;
                    }
                    saveHighTempAlarmTime();
                } else {
                    highTempAllowed = true;
                }
            }
        }
    }

    private boolean isHighTempAlarmExpired(){
        long current = SystemClock.elapsedRealtime();
        long last = getHighTempAlarmTime();
        // 7,200,000 ms is two hours, measured on the elapsedRealtime clock, which restarts at
        // zero on a reboot: a stored time ahead of it is from before one.
        return ((current - last) > 60 * 60 * 1000 * 2 || current < last) && highTempAllowed;
    }

    private void saveHighTempAlarmTime(){
        highTempAlarmTime = SystemClock.elapsedRealtime();
        SharedPreferences prefs = appContext.getSharedPreferences("sys_configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_high_tiem_alarm_time", highTempAlarmTime);
        editor.apply();
    }

    /**
     * Reads preferences once; with no stored time it returns 0, so the window then depends only on
     * the device having been up for more than two hours.
     */
    private long getHighTempAlarmTime(){
        if(null == highTempAlarmTime){
            SharedPreferences prefs = appContext.getSharedPreferences("sys_configuration", Context.MODE_PRIVATE);
            highTempAlarmTime = prefs.getLong("last_high_tiem_alarm_time", 0);
        }

        return highTempAlarmTime;
    }

    /**
     * Reads a separate preferences file; the reminder path continues only when high_temp_key is
     * exactly 1.
     */
    private boolean isHighTempFlagSet(){
        SharedPreferences prefs = appContext.getSharedPreferences("sys_setting_configuration", Context.MODE_PRIVATE);
        return 1 == prefs.getInt("high_temp_key", 0);
    }
}
