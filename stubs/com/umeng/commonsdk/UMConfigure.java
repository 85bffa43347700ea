// Stand-in for Umeng's UMConfigure (the Umeng SDK and its server cannot be had here): remembers the app key
// and channel it is started with and logs the start when logging is on.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";
    private static boolean sLogEnabled;
    private static String sAppKey;
    private static String sChannel;
    private static boolean sInitialized;

    /** Before privacy consent: only the key and channel are kept, nothing is collected. */
    public static void preInit(Context context, String appKey, String channel) {
        sAppKey = appKey;
        sChannel = channel;
        log("preInit " + appKey + " channel=" + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sChannel = channel;
        sInitialized = true;
        log("init " + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.i(TAG, message);
        }
    }
}
