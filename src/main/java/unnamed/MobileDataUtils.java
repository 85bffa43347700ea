/*
 * Reads the global mobile_data setting, treating only 1 as on and a missing value as off, and
 * gives its URI for observing changes.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class MobileDataUtils {

    /** The global setting that holds the mobile data switch. */
    public static final String SETTING_MOBILE_DATA = "mobile_data";

    public static Uri getSettingUri() {
        return Settings.Global.getUriFor(SETTING_MOBILE_DATA);
    }

    public static boolean isMobileDataEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), SETTING_MOBILE_DATA, 0) == 1;
    }
}
