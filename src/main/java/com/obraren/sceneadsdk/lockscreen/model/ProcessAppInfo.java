/*
 * A mutable holder for one app's label, package name and ApplicationInfo; each field is null until
 * its setter runs.
 */
package com.obraren.sceneadsdk.lockscreen.model;

import android.content.pm.ApplicationInfo;

/**
 * A running app: its label, package and ApplicationInfo.
 */
public class ProcessAppInfo {
    private String appName;
    private String packageName;
    private ApplicationInfo applicationInfo;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * Stored as given, with no check that its packageName matches the one set through
     * setPackageName.
     */
    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }
}
