// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt here): one background
// thread plays the engine's GL thread, and runOnGLThread queues work on it in order.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class Cocos2dxHelper {

    private static HandlerThread sGLThread;
    private static Handler sGLHandler;

    public static synchronized void runOnGLThread(Runnable runnable) {
        if (sGLThread == null || !sGLThread.isAlive()) {
            sGLThread = new HandlerThread("GLThread");
            sGLThread.start();
            sGLHandler = new Handler(sGLThread.getLooper());
        }
        sGLHandler.post(runnable);
    }

    static synchronized boolean isGLThread() {
        return sGLThread != null && Looper.myLooper() == sGLThread.getLooper();
    }
}
