// Stand-in for the Sensors Analytics SDK's SensorsDataAPI (the analytics SDK and its server cannot be had
// here): events and profile properties are not sent anywhere; each one is written to the device log under
// the tag "SensorsDataAPI" with the current distinct id and the configured server URL.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static SensorsDataAPI sInstance;

    private SAConfigOptions mOptions;
    private String mDistinctId;

    private SensorsDataAPI() {
    }

    /** Starts the SDK once; later calls return the same instance and keep the first options. */
    public static synchronized SensorsDataAPI sharedInstance(Context context, SAConfigOptions options) {
        SensorsDataAPI api = sharedInstance();
        if (api.mOptions == null) {
            api.mOptions = options;
        }
        return api;
    }

    /** The started instance; before start an instance without options, which still logs. */
    public static synchronized SensorsDataAPI sharedInstance() {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
        return sInstance;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
        Log.d(TAG, "identify " + distinctId);
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties + " id=" + mDistinctId + " to " + serverUrl());
    }

    public void profileSet(JSONObject properties) {
        Log.d(TAG, "profileSet " + properties + " id=" + mDistinctId + " to " + serverUrl());
    }

    private String serverUrl() {
        return mOptions == null ? null : mOptions.serverUrl;
    }
}
