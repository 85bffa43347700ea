package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiHotspotUtils {

    /** WifiManager.isWifiApEnabled is hidden, so it is called by reflection; false if that fails. */
    public static boolean isHotspotEnabled(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            return Boolean.TRUE.equals(method.invoke(wm));
        } catch (Exception e) {
            return false;
        }
    }
}
