/*
 * Reads battery state by fetching the sticky ACTION_BATTERY_CHANGED intent again on each public
 * call, so two calls can see different broadcasts. When there is no intent, each method returns
 * its own fixed fallback.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Readings from the last (sticky) battery broadcast.
 */
public class BatteryLevelReader {

    private static Intent readBatteryIntent(Context context) {
        try {
            // With a null receiver nothing is registered, and the call only returns the current
            // sticky intent. Any exception is treated as if nothing had been broadcast.
            return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            return null;
        }
    }

    /** Percent 0-100; 0 when nothing was broadcast yet or the scale is missing. */
    public static int getBatteryLevel(Context context) {
        Intent intent = readBatteryIntent(context);
        if (intent == null) {
            return 0;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // Integer math truncates: level 37 on scale 50 gives 74, and level 2 on scale 3 gives 66.
        return scale <= 0 ? 0 : level * 100 / scale;
    }

    public static boolean isCharging(Context context) {
        Intent intent = readBatteryIntent(context);
        if (intent == null) {
            return false;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isPluggedIn(Context context) {
        Intent intent = readBatteryIntent(context);
        // Any nonzero plug type counts as plugged in; 0 means running on battery.
        return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** Tenths of a degree Celsius; -1 when unknown. */
    public static int getBatteryTemperature(Context context) {
        Intent intent = readBatteryIntent(context);
        // For example, 315 means 31.5 °C.
        return intent == null ? -1 : intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
    }
}
