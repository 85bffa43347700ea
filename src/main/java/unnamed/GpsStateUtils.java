/*
 * Checks whether the GPS location provider is on, and gives the settings URI that can be observed
 * for changes to it.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

public class GpsStateUtils {

    /** The secure setting that changes when location providers are switched. */
    @SuppressWarnings("deprecation")
    public static Uri getSettingUri() {
        return Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off rather than as an error.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
