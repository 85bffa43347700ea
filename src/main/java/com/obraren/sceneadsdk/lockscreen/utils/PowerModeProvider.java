/*
 * Reports the system battery saver state as one of two int mode codes.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.content.Context;
import android.os.PowerManager;

public class PowerModeProvider {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_POWER_SAVE = 1;

    /** MODE_POWER_SAVE while the system battery saver is on, else MODE_NORMAL. */
    public static int getPowerMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When no PowerManager is available, the mode is MODE_NORMAL.
        return pm != null && pm.isPowerSaveMode() ? MODE_POWER_SAVE : MODE_NORMAL;
    }
}
