// Stand-in for the ad SDK's device helper (com.obraren.sceneadsdk.util.device.Machine): the
// network state read from ConnectivityManager.
package com.obraren.sceneadsdk.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Machine {

    /**
     * "none" without a connected network, else the network's type: "wifi", "mobile", "ethernet" or
     * "other".
     */
    public static String buildNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return "wifi";
            case ConnectivityManager.TYPE_MOBILE: return "mobile";
            case ConnectivityManager.TYPE_ETHERNET: return "ethernet";
            default: return "other";
        }
    }
}
