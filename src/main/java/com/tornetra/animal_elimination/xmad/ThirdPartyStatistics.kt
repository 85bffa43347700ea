package com.tornetra.animal_elimination.xmad

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * Given to the ad SDK as its statistics class (SceneAdParams.setStatistics): the SDK creates it through the
 * public no-argument constructor and hands its events here, which go on to the app's analytics.
 */
class ThirdPartyStatistics {
    fun doStatistics(eventName: String, properties: JSONObject?) {
        SensorsDataAPI.sharedInstance().track(eventName, properties ?: JSONObject())
    }
}
