/*
 * Holds one application Context, shared statically by every subclass.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.content.Context;

public abstract class SdkContextHolder {
    protected static Context appContext;

    public static void init(Context context) {
        // Later calls are ignored until clearContext nulls it; storing the application context
        // keeps no activity alive.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return appContext;
    }

    public void clearContext() {
        appContext = null;
    }
}
