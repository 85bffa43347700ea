package org.cocos2dx.javascript.utils.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detection on the accelerometer. The game switches it on and off and sets the listener; the
 * game page starts and stops it with its resume and pause, so the sensor is read only while the game
 * is shown, the switch is on and a listener is set.
 */
public class ShakeManager {

    public interface ShakeListener {
        void onShake();
    }

    /**
     * Acceleration on any axis above this, in m/s^2 (gravity alone is 9.8), counts as a shake.
     */
    private static final float SHAKE_THRESHOLD = 17f;
    /**
     * One shake gesture gives many readings over the threshold: one shake at most per interval.
     */
    private static final long SHAKE_INTERVAL_MS = 1000;

    private static ShakeListener sListener;
    private static boolean sEnabled;
    private static SensorManager sSensorManager;
    private static boolean sRegistered;
    private static long sLastShakeTime = -1;

    private static final SensorEventListener SENSOR_LISTENER = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = Math.abs(event.values[0]), y = Math.abs(event.values[1]), z = Math.abs(event.values[2]);
            if (Math.max(x, Math.max(y, z)) <= SHAKE_THRESHOLD) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (sLastShakeTime >= 0 && now - sLastShakeTime < SHAKE_INTERVAL_MS) {
                return;
            }
            sLastShakeTime = now;
            ShakeListener listener = sListener;
            if (listener != null) {
                listener.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static synchronized void setShakeListener(ShakeListener listener) {
        sListener = listener;
        update();
    }

    public static synchronized void unregisterShakeListener() {
        sListener = null;
        update();
    }

    public static synchronized void enableShakeListener(boolean enable) {
        sEnabled = enable;
        update();
    }

    /**
     * The game is shown: the sensor is read while the switch is on.
     */
    public static synchronized void start(Context context) {
        stop();
        sSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        update();
    }

    /**
     * The game is hidden: the sensor is released.
     */
    public static synchronized void stop() {
        if (sRegistered) {
            sSensorManager.unregisterListener(SENSOR_LISTENER);
            sRegistered = false;
        }
        sSensorManager = null;
    }

    private static void update() {
        if (sSensorManager == null) {
            return;
        }
        boolean listen = sEnabled && sListener != null;
        if (listen && !sRegistered) {
            Sensor accelerometer = sSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sRegistered = accelerometer != null
                    && sSensorManager.registerListener(SENSOR_LISTENER, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else if (!listen && sRegistered) {
            sSensorManager.unregisterListener(SENSOR_LISTENER);
            sRegistered = false;
        }
    }
}
