// Stand-in for the Sensors Analytics SDK's SAConfigOptions (the analytics SDK cannot be had here):
// holds the settings SensorsDataAPI.sharedInstance(context, options) is started with.
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;
    boolean heatMapEnabled;
    boolean logEnabled;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions enableHeatMap(boolean enable) {
        heatMapEnabled = enable;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }
}
