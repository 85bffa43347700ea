// Stand-in for Umeng's MobclickAgent (the Umeng analytics SDK cannot be had here): with crash catching on,
// an uncaught exception is logged and then handed on to the handler that was installed before.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static volatile boolean sCatchUncaughtExceptions;
    private static boolean sHandlerInstalled;

    public static synchronized void setCatchUncaughtExceptions(boolean enabled) {
        sCatchUncaughtExceptions = enabled;
        if (enabled && !sHandlerInstalled) {
            sHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                if (sCatchUncaughtExceptions) {
                    Log.e("MobclickAgent", "uncaught exception in " + thread.getName(), throwable);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            });
        }
    }
}
