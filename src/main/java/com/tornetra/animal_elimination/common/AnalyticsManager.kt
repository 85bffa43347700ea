/*
 * Sends analytics events through the Sensors SDK and keeps the state behind them. A shared set of
 * common properties is merged into each event by track. A count of started activities and a
 * session start time together decide when AppStart and AppEnd fire. trackStart should run for the
 * cold start before the first activity starts; otherwise that first start is reported as a resume
 * from the background.
 */
package com.tornetra.animal_elimination.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * The app's analytics events, sent through Sensors. Every event also carries the user type and the
 * first-open flag once they are known.
 */
object AnalyticsManager {
    /**
     * Lets callers write AnalyticsManager.instance; it returns the object itself.
     */
    val instance get() = this

    /**
     * Keys put here are copied into every later event that does not set the same key itself.
     */
    private val commonProperties = JSONObject()
    private var startedActivities = 0
    /**
     * 0 means no session is open. trackStart, onResume or the first started activity set it, and
     * it is reset to 0 when the last activity stops.
     */
    private var sessionStart = 0L

    fun init(context: Context) {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // If the package lookup throws, events are sent without app_version.
            commonProperties.put("app_version", info.versionName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setUserType(isUserTypeA: Boolean) {
        commonProperties.put("ab_user_type", if (isUserTypeA) "A" else "B")
    }

    fun setFirstOpen(firstOpen: Boolean) {
        commonProperties.put("is_first_open", firstOpen)
    }

    /**
     * Tracks the app coming back from the background (AppStart) and going to it (AppEnd, with the
     * time spent in front). The cold start itself is tracked by trackStart.
     */
    fun registerLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The count rises on every start, but AppStart fires only on the step from 0 to 1
                // with no session open. After trackStart the first start stays silent, and after
                // an AppEnd the next start reports a resume.
                if (startedActivities++ == 0 && sessionStart == 0L) {
                    sessionStart = System.currentTimeMillis()
                    track("AppStart", JSONObject().put("resume_from_background", true))
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // The count never goes below 0, for example when an activity stops that had
                // started before registration. A session that started 90 500 ms earlier reports
                // event_duration 90.5.
                if (startedActivities > 0 && --startedActivities == 0 && sessionStart != 0L) {
                    val seconds = (System.currentTimeMillis() - sessionStart) / 1000.0
                    sessionStart = 0L
                    track("AppEnd", JSONObject().put("event_duration", seconds))
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun trackStart() {
        sessionStart = System.currentTimeMillis()
        track("AppStart", JSONObject().put("resume_from_background", false))
    }

    /** Called on every resume in the main process: opens a session if none is open. */
    fun onResume() {
        if (sessionStart == 0L) {
            sessionStart = System.currentTimeMillis()
        }
    }

    fun trackPageView(page: String) {
        track("PageView", JSONObject().put("page_name", page))
    }

    fun trackClick(page: String, module: Int, element: String) {
        track("Click", JSONObject().put("page_name", page).put("module", module).put("element", element))
    }

    fun trackExpose(page: String, module: Int) {
        track("Expose", JSONObject().put("page_name", page).put("module", module))
    }

    fun trackEvent(name: String, properties: JSONObject?) {
        // A null object becomes an empty one, so the event still carries the common properties.
        track(name, properties ?: JSONObject())
    }

    /** status: 1 when the ad showed, 0 when it failed. */
    fun trackAdStatus(adType: Int, page: String, adPosition: String, status: Int) {
        track("AdStatus", JSONObject().put("ad_type", adType).put("page_name", page)
            .put("ad_position", adPosition).put("status", status))
    }

    fun trackAdClick(adName: String, adSource: String, adStyle: Int, adPosition: String, adIndex: Int) {
        track("AdClick", adProperties(adName, adSource, adStyle, adPosition, adIndex))
    }

    fun trackAdShow(adName: String, adSource: String, adStyle: Int, adPosition: String, adIndex: Int) {
        track("AdShow", adProperties(adName, adSource, adStyle, adPosition, adIndex))
    }

    private fun adProperties(adName: String, adSource: String, adStyle: Int, adPosition: String, adIndex: Int) =
        JSONObject().put("ad_name", adName).put("ad_source", adSource).put("ad_style", adStyle)
            .put("ad_position", adPosition).put("ad_index", adIndex)

    private fun track(name: String, properties: JSONObject) {
        val keys = commonProperties.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // The event's own value wins when a key clashes, and the passed object itself receives
            // the added keys.
            if (!properties.has(key)) properties.put(key, commonProperties.get(key))
        }
        SensorsDataAPI.sharedInstance().track(name, properties)
    }
}
