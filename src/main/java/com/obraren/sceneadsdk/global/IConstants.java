package com.obraren.sceneadsdk.global;

import android.os.Environment;

/**
 * SDK constants.
 */
public interface IConstants {

    /** Files of the SDK on external storage. Path and Paths are one set under two names. */
    interface Path {
        String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/xmscenesdk";
        /** Holds one directory per package that shows a lock screen. */
        String LOCK_SCREEN_FLAG_DIR = ROOT_DIR + "/lockscreen_flag";
        /** Warnings logged in debug. */
        String LOG_FILE = ROOT_DIR + "/log/xmscenesdk_log.txt";
    }

    interface Paths extends Path {
    }
}
