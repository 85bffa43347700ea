/*
 * Forwards named statistics events with their JSON properties to the Sensors analytics shared
 * instance, through one lazily created helper.
 */
package unnamed;

import android.app.Application;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * The game's statistics events, tracked through Sensors analytics.
 */
public class StatisticsHelper {

    private static volatile StatisticsHelper sInstance;

    private StatisticsHelper() {
    }

    /**
     * Double-checked locking on the volatile field lets concurrent first calls share one instance,
     * while later calls skip the lock.
     */
    public static StatisticsHelper getInstance(Application application) {
        if (sInstance == null) {
            synchronized (StatisticsHelper.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsHelper();
                }
            }
        }
        return sInstance;
    }

    public void doStatistics(String eventName, JSONObject content) {
        SensorsDataAPI.sharedInstance().track(eventName, content);
    }
}
