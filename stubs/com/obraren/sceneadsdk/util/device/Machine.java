// Stand-in for the ad SDK's device helper (com.obraren.sceneadsdk.util.device.Machine): the
// network state read from ConnectivityManager.
package com.obraren.sceneadsdk.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Machine {

    /**
     * "none" without a connected network, else the network's type name in lower case ("wifi",
     * "mobile", ...).
     */
    public static String buildNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName().toLowerCase(Locale.ROOT);
    }
}
