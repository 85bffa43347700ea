// Stand-in for the Cocos2d-x engine's script bridge: evalString hands a script to the "game". There is
// no script engine here, so the game's side is a log line (tag "CocosGame") per script it receives.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "CocosGame";

    /**
     * Like the engine's, it must be called on the GL thread.
     */
    public static void evalString(String script) {
        if (!Cocos2dxHelper.isGLThread()) {
            throw new IllegalStateException("evalString off the GL thread: " + script);
        }
        Log.i(TAG, script);
    }
}
