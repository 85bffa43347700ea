/*
 * An immutable record of one device model: its key, its battery capacity and a set of int mode
 * codes. All of them are final, set once by the constructor and then read through getters.
 */
package com.obraren.sceneadsdk.lockscreen.model;

/**
 * Battery capacity and feature modes of one device model, keyed by "MANUFACTURER DEVICE".
 */
public class DeviceModelConfig {
    private final int id;
    private final String modelKey;
    private final int batteryCapacity;
    private final int commMode;
    private final int wifiMode;
    private final int gprsMode;
    private final int bluetoothMode;
    private final int gpsMode;
    private final int syncMode;
    private final int brightnessMode;

    /**
     * After the String key come eight int parameters in a row, so a call that passes them in
     * swapped order still compiles. Keep every call site in exactly this order.
     */
    public DeviceModelConfig(int id, String modelKey, int batteryCapacity, int commMode, int wifiMode,
                             int gprsMode, int bluetoothMode, int gpsMode, int syncMode, int brightnessMode) {
        this.id = id;
        this.modelKey = modelKey;
        this.batteryCapacity = batteryCapacity;
        this.commMode = commMode;
        this.wifiMode = wifiMode;
        this.gprsMode = gprsMode;
        this.bluetoothMode = bluetoothMode;
        this.gpsMode = gpsMode;
        this.syncMode = syncMode;
        this.brightnessMode = brightnessMode;
    }

    /**
     * Returned as given; nothing here checks its form.
     */
    public String getModelKey() {
        return modelKey;
    }

    public int getBatteryCapacity() {
        return batteryCapacity;
    }

    public int getCommMode() {
        return commMode;
    }

    public int getWifiMode() {
        return wifiMode;
    }

    public int getGprsMode() {
        return gprsMode;
    }

    public int getBluetoothMode() {
        return bluetoothMode;
    }

    public int getGpsMode() {
        return gpsMode;
    }
}
