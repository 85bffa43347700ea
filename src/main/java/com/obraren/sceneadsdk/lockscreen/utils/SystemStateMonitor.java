/*
 * Forwards system connectivity, screen and sound-mode changes as app-specific broadcasts whose
 * actions start with actionPrefix and whose EXTRA_STATUS holds the new state. start registers one
 * receiver for system broadcasts plus settings observers for mobile data and GPS, once per
 * process. Each callback works out a status and passes it to broadcastState, which sends it from
 * the application context. Wi-Fi and Bluetooth forward the platform's own state codes, while every
 * other action uses STATE_ON or STATE_OFF.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import unnamed.AudioModeUtils;
import unnamed.GpsStateUtils;
import unnamed.MobileDataUtils;
import unnamed.WifiHotspotUtils;

public class SystemStateMonitor {

    /**
     * Static fields initialize in textual order, so the action constants below are built from this
     * value at class load; changing it later does not change them.
     */
    static String actionPrefix = "xmscenesdk";

    /**
     * Int extra key carried by every broadcast from this class.
     */
    public static final String EXTRA_STATUS = actionPrefix + ".system.STATUS";
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;

    public static final String ACTION_GPS_CHANGED = actionPrefix + ".system.GO_ACTION_GPS_CHANGED";
    public static final String ACTION_WIFI_CHANGED = actionPrefix + ".system.GO_ACTION_WIFI_CHANGED";
    public static final String ACTION_GPRS_CHANGED = actionPrefix + ".system.GO_ACTION_GPRS_CHANGED";
    public static final String ACTION_BLUETOOTH_CHANGED = actionPrefix + ".system.GO_ACTION_BLUETOOTH_CHANGED";
    public static final String ACTION_WIFI_HOTSPOT_CHANGED = actionPrefix + ".system.GO_ACTION_WIFI_HOTSPOT_CHANGED";
    public static final String ACTION_SCREEN_CHANGED = actionPrefix + ".system.GO_ACTION_SCREEN_CHANGED";
    public static final String ACTION_SCREEN_BRIGHTNESS_CHANGED = actionPrefix + ".system.GO_ACTION_SCREEN_BRIGHTNESS_CHANGED";
    public static final String ACTION_VIBRATE_CHANGED = actionPrefix + ".system.GO_ACTION_VIBRATE_CHANGED";
    public static final String ACTION_RINGER_CHANGED = actionPrefix + ".system.GO_ACTION_RINGER_CHANGED";
    public static final String ACTION_AIRPLANE_CHANGED = actionPrefix + ".system.GO_ACTION_AIRPLANE_CHANGED";
    public static final String ACTION_AUTOSYNC_CHANGED = actionPrefix + ".system.GO_ACTION_AUTOSYNC_CHANGED";

    /**
     * Application context, so the registrations hold no activity.
     */
    private Context context;

    private static SystemStateMonitor instance;

    /**
     * Registers the receiver and the two setting observers once per process; later calls do
     * nothing.
     */
    public static synchronized void start(Context context) {
        if (instance != null) {
            return;
        }
        // Assigned before anything is registered, so even if a registration below throws, later
        // start calls still return early.
        instance = new SystemStateMonitor();
        instance.context = context.getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The receiver object is not kept in a field.
        instance.context.registerReceiver(instance.new SystemBroadcastReceiver(), filter);

        // Observer callbacks arrive on the main thread through this handler.
        Handler handler = new Handler(Looper.getMainLooper());
        // notifyForDescendants is false, so only changes to that exact URI are reported.
        instance.context.getContentResolver().registerContentObserver(
                MobileDataUtils.getSettingUri(), false, instance.new GprsSettingObserver(handler));
        instance.context.getContentResolver().registerContentObserver(
                GpsStateUtils.getSettingUri(), false, instance.new GpsSettingObserver(handler));
    }

    private void broadcastState(String action, int status) {
        // Skipped for an empty action; every shown caller passes a non-empty constant.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_STATUS, status);
        context.sendBroadcast(intent);
    }

    private class SystemBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                // A missing extra reads as WIFI_STATE_UNKNOWN and is forwarded.
                // The -1 check only filters a value that the sender put explicitly.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if(-1!=wifiState){
                    // Forwards the raw WifiManager code, for example WIFI_STATE_ENABLED (3), not
                    // STATE_ON.
                    broadcastState(ACTION_WIFI_CHANGED, wifiState);
                }

            }else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // -1 marks a missing extra; the raw BluetoothAdapter code is forwarded, for
                // example its STATE_ON (12), which differs from this class's STATE_ON (1).
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if( -1!=state){
                    broadcastState(ACTION_BLUETOOTH_CHANGED, state);
                }
            } else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")){
                // The hotspot state is queried from WifiHotspotUtils rather than read from the
                // intent.
                if(WifiHotspotUtils.isHotspotEnabled(context)){
                    broadcastState(ACTION_WIFI_HOTSPOT_CHANGED, STATE_ON);
                }else{
                    broadcastState(ACTION_WIFI_HOTSPOT_CHANGED, STATE_OFF);
                }
            } else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                broadcastState(ACTION_SCREEN_CHANGED, STATE_OFF);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                broadcastState(ACTION_SCREEN_CHANGED, STATE_ON);
            } else if (action.equals(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
                // Vibrate and ringer states are read from AudioModeUtils when the broadcast
                // arrives, not from the intent.
                if (AudioModeUtils.isVibrateEnabled(context)) {
                    broadcastState(ACTION_VIBRATE_CHANGED, STATE_ON);
                } else {
                    broadcastState(ACTION_VIBRATE_CHANGED, STATE_OFF);
                }
            } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                if (AudioModeUtils.isRingerEnabled(context)) {
                    broadcastState(ACTION_RINGER_CHANGED, STATE_ON);
                } else {
                    broadcastState(ACTION_RINGER_CHANGED, STATE_OFF);
                }
            } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                // The platform sets "state" to true when airplane mode turns on; a missing extra
                // is reported as off.
                if (intent.getBooleanExtra("state", false)) {
                    broadcastState(ACTION_AIRPLANE_CHANGED, STATE_ON);
                } else {
                    broadcastState(ACTION_AIRPLANE_CHANGED, STATE_OFF);
                }
            }
        }
    }

    private class GprsSettingObserver extends ContentObserver {
        public GprsSettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Queries the current setting on every change and sends it even when the value did not
            // change.
            if (MobileDataUtils.isMobileDataEnabled(context)) {
                broadcastState(ACTION_GPRS_CHANGED, STATE_ON);
            } else {
                broadcastState(ACTION_GPRS_CHANGED, STATE_OFF);
            }
        }
    }

    private class GpsSettingObserver extends ContentObserver {
        public GpsSettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Same pattern for GPS: the current setting is re-read and sent on every change.
            if (GpsStateUtils.isGpsEnabled(context)) {
                broadcastState(ACTION_GPS_CHANGED, STATE_ON);
            } else {
                broadcastState(ACTION_GPS_CHANGED, STATE_OFF);
            }
        }
    }
}
