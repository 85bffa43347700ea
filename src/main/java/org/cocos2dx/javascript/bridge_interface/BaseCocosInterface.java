package org.cocos2dx.javascript.bridge_interface;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import org.cocos2dx.javascript.bridge.CocosCompletionHandler;
import org.cocos2dx.javascript.bridge.ICocosBridgeView;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The app side of the game bridge. The engine calls {@link #callNative} with an action name, its
 * JSON parameters and a callback id; the public method of that name on the live interface runs and
 * its value goes back to the engine as a string.
 */
public abstract class BaseCocosInterface {

    private static final String TAG = "BaseCocosInterface";

    /**
     * The interface of the game page that is shown; the engine's calls go to it.
     */
    private static volatile BaseCocosInterface sCurrent;

    private ICocosBridgeView mBridgeView;
    private final Application mApplication;

    public BaseCocosInterface(ICocosBridgeView cocosBridgeView) {
        mBridgeView = cocosBridgeView;
        Activity activity = cocosBridgeView.getActivity();
        mApplication = activity != null ? activity.getApplication() : null;
        sCurrent = this;
    }

    /**
     * Null once destroyed.
     */
    public ICocosBridgeView getBridgePage() {
        return mBridgeView;
    }

    public Activity getActivity() {
        ICocosBridgeView bridgeView = mBridgeView;
        return bridgeView != null ? bridgeView.getActivity() : null;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void destroy() {
        mBridgeView = null;
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    /**
     * Called by the engine. Methods are found by name and take (JSONObject), (JSONObject,
     * CocosCompletionHandler), (JSONObject, String action, String callbackID) or, static, the raw
     * parameter (String). Returns the method's value as a string, "" for none or an unknown action.
     */
    public static String callNative(String action, String params, String callbackID) {
        BaseCocosInterface target = sCurrent;
        Class<?> type = target != null ? target.getClass() : CocosInterfaceImpl.class;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(action)) {
                continue;
            }
            Class<?>[] p = method.getParameterTypes();
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            Object[] args;
            if (p.length == 1 && p[0] == String.class && isStatic) {
                args = new Object[]{params};
            } else if (target == null || isStatic || p.length == 0 || p[0] != JSONObject.class) {
                continue;
            } else if (p.length == 1) {
                args = new Object[]{toJson(params)};
            } else if (p.length == 2 && p[1] == CocosCompletionHandler.class) {
                args = new Object[]{toJson(params), new CocosCompletionHandler(callbackID)};
            } else if (p.length == 3 && p[1] == String.class && p[2] == String.class) {
                args = new Object[]{toJson(params), action, callbackID};
            } else {
                continue;
            }
            try {
                Object result = method.invoke(isStatic ? null : target, args);
                return result == null ? "" : String.valueOf(result);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.e(TAG, "action " + action + " failed", e instanceof InvocationTargetException ? e.getCause() : e);
                return "";
            }
        }
        Log.w(TAG, "no action " + action);
        return "";
    }

    private static JSONObject toJson(String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            Log.w(TAG, "params are not a JSON object: " + params);
            return null;
        }
    }
}
