/*
 * Resolves a per-device configuration once, by matching manufacturer and device name
 * case-insensitively against configs. It exposes the battery capacity and the off/on/auto mode of
 * each feature from that configuration. Each getter lazily triggers the lookup on first use. When
 * nothing matches, a default with capacity 1800 and every mode LEVEL_OFF is used. Out-of-range
 * modes are reported as LEVEL_OFF.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.os.Build;

import com.obraren.sceneadsdk.lockscreen.model.DeviceModelConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 机型相关档案，控制信息是否开关
 */
class DeviceProfile {
    //默认电量为1800
    public static final int DEFAULT_CAPACITY = 1800;
    /**
     * Candidate configurations searched by findConfig; the first entry whose key matches wins.
     */
    private static List<DeviceModelConfig> configs = new ArrayList<>();

    /**
     * Set once by ensureInitialized and then read by every getter.
     */
    private static DeviceModelConfig currentConfig;

    // 此类是否被初始化过
    private static boolean initialized = false;

    /**
     * The lookup runs only while currentConfig is null, and initialized lets getters skip the call
     * afterwards.
     */
    private static void ensureInitialized() {
        if (currentConfig == null) {
            currentConfig = findConfig();
            initialized = true;
        }
    }

    /**
     * 按机型查找配置，找不到时使用默认配置
     */
    private static DeviceModelConfig findConfig() {
        // The key is manufacturer and device joined by one space, e.g. "Maker abc".
        String modelKey = Build.MANUFACTURER + " " + Build.DEVICE;
        DeviceModelConfig target = null;

        for (DeviceModelConfig config : configs) {
            //忽略大小写
            if (config.getModelKey().equalsIgnoreCase(modelKey)) {
                target = config;
                break;
            }
        }
        // The fallback has capacity 1800 and all five modes LEVEL_OFF.
        return target == null ? new DeviceModelConfig(-1, "", DEFAULT_CAPACITY, LEVEL_OFF, LEVEL_OFF, LEVEL_OFF, LEVEL_OFF, LEVEL_OFF, 0, 0) : target;
    }

    /**
     * BatteryLifeEstimator skips a feature only when its mode equals LEVEL_ON.
     */
    public static final int LEVEL_OFF = 0;//此能力关
    public static final int LEVEL_ON = 1; //此能力开
    public static final int LEVEL_AUTO = 2;//交由其它优化决定是否开启

    //电池容量
    public static int getBatteryCapacity() {
        if (!initialized) {
            ensureInitialized();
        }
        // A zero or negative configured capacity falls back to 1800.
        if (currentConfig.getBatteryCapacity() > 0) {
            return currentConfig.getBatteryCapacity();
        } else {
            return DEFAULT_CAPACITY;
        }

    }

    //当前机型电池容量相对于默认容量(1800)的比例
    public static double getCapacityRatio() {
        // Multiplying by 1.0 forces floating division: 2700 gives 1.5 instead of 1.
        return getBatteryCapacity() * 1.0 / DEFAULT_CAPACITY;
    }

    //移动通讯信号 0内建默认关  1 默认开  2自动控制
    public static int getCommMode() {
        if (!initialized) {
            ensureInitialized();
        }
        int commMode = currentConfig.getCommMode();
        // Any value outside 0..2, such as 3 or -1, is reported as LEVEL_OFF. The other mode
        // getters below clamp the same way.
        if (commMode < LEVEL_OFF || commMode > LEVEL_AUTO) {
            return LEVEL_OFF;
        }
        return commMode;
    }

    //wifi控制
    public static int getWifiMode() {
        if (!initialized) {
            ensureInitialized();
        }
        int wifimode = currentConfig.getWifiMode();
        if (wifimode < LEVEL_OFF || wifimode > LEVEL_AUTO) {
            return LEVEL_OFF;
        }
        return wifimode;
    }

    //gprs控制
    public static int getGprsMode() {
        if (!initialized) {
            ensureInitialized();
        }
        int gprsmode = currentConfig.getGprsMode();
        if (gprsmode < LEVEL_OFF || gprsmode > LEVEL_AUTO) {
            return LEVEL_OFF;
        }
        return gprsmode;
    }

    //蓝牙控制
    public static int getBluetoothMode() {
        if (!initialized) {
            ensureInitialized();
        }
        int bluetoothmode = currentConfig.getBluetoothMode();
        if (bluetoothmode < LEVEL_OFF || bluetoothmode > LEVEL_AUTO) {
            return LEVEL_OFF;
        }
        return bluetoothmode;
    }

    //GPS控制
    public static int getGpsMode() {
        if (!initialized) {
            ensureInitialized();
        }
        int gpsmode = currentConfig.getGpsMode();
        if (gpsmode < LEVEL_OFF || gpsmode > LEVEL_AUTO) {
            return LEVEL_OFF;
        }
        return gpsmode;
    }
}
