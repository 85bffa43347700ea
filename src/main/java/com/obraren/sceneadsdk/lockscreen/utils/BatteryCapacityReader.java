package com.obraren.sceneadsdk.lockscreen.utils;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryCapacityReader {

    /**
     * Hours the remaining charge lasts at the current average draw (charge counter over average
     * current); 0 when the battery does not report them.
     */
    public static double getEstimatedHours(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm == null) {
            return 0;
        }
        long chargeMicroAmpHours = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        long currentMicroAmps = Math.abs((long) bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
        if (chargeMicroAmpHours <= 0 || chargeMicroAmpHours == Integer.MIN_VALUE
                || currentMicroAmps == 0 || currentMicroAmps == -(long) Integer.MIN_VALUE) {
            return 0;
        }
        return (double) chargeMicroAmpHours / currentMicroAmps;
    }
}
