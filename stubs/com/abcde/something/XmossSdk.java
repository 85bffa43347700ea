// Stand-in for the Xmoss SDK (out-of-app pages shown while the app is in the background; the SDK cannot be
// had here). It keeps the application, an on/off switch and the count of started activities; init records
// the first channel it is started with as the original channel (read by SpUtil.getOriginalChannel). While
// switched on it only logs when the app goes to the background, where the real SDK would act.
package com.abcde.something;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.abcde.something.utils.SpUtil;

public class XmossSdk {
    private static final String TAG = "XmossSdk";
    private static Application sApplication;
    private static boolean sEnabled = true;
    private static boolean sInitialized;
    private static int sStartedActivities;

    public interface IAutoStartHandler {
        void autoStart(String name);
    }

    public interface ITimeTaskHandler {
        void gotoPage(int type, String name);
    }

    /** Tracks the app's activities from the start of the process, before privacy consent. */
    public static synchronized void registerCallbacks(Application application) {
        if (sApplication != null) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedActivities--;
                if (sStartedActivities == 0 && sInitialized && sEnabled) {
                    Log.d(TAG, "app in background");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized void init(Context context, String channel, String productId, boolean debug) {
        if (sApplication == null) {
            sApplication = (Application) context.getApplicationContext();
        }
        SpUtil.saveOriginalChannelIfAbsent(channel);
        sInitialized = true;
        Log.d(TAG, "init channel=" + channel + " product=" + productId + " enabled=" + sEnabled);
    }

    public static void setXmossEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isXmossEnabled() {
        return sEnabled;
    }

    public static Context getContext() {
        return sApplication;
    }
}
