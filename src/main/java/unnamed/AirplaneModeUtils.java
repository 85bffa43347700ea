/*
 * Reads the global airplane mode setting; only the value 1 counts as on, and a missing setting
 * counts as off.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class AirplaneModeUtils {

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }
}
