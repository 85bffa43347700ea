package org.cocos2dx.javascript.bridge;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Answers one asynchronous game call: the game's callback of that call's id runs on the GL thread,
 * with the result when there is one.
 */
public class CocosCompletionHandler {

    private final String mCallbackID;

    public CocosCompletionHandler(String callbackID) {
        mCallbackID = callbackID;
    }

    public void complete() {
        answer("");
    }

    public void complete(String data) {
        answer(", " + JSONObject.quote(data));
    }

    private void answer(String dataArgument) {
        String script = "window.AppBridge.onComplete(" + JSONObject.quote(mCallbackID) + dataArgument + ");";
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }
}
