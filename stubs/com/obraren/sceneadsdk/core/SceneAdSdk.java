// Stand-in for the ad SDK's entry point (com.obraren.sceneadsdk.core.SceneAdSdk): keeps the
// application and the init parameters, builds the request header from them and the device, signs
// request bodies with the app secret, and keeps the account-cancel (logout) state on the device.
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.obraren.sceneadsdk.logout.LogoutHintActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SceneAdSdk {

    private static final String TAG = "SceneAdSdk";
    private static final String PREFS = "sceneadsdk";
    private static final String KEY_LOGOUT = "user_logout";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Application sApplication;
    private static SceneAdParams sParams;
    private static String sActivityChannel;
    private static boolean sAuditMode;
    private static boolean sNeedLockerScreen = true;

    public static void applicationAttach(Application application) {
        sApplication = application;
    }

    public static void applicationCreate(Application application) {
        sApplication = application;
    }

    /**
     * Before the privacy agreement: only keeps the application and the parameters.
     */
    public static void preInit(Application application, SceneAdParams params) {
        sApplication = application;
        sParams = params;
    }

    public static void init(Application application, SceneAdParams params) {
        preInit(application, params);
        Log.i(TAG, "init prdid=" + params.getPrdid() + " channel=" + params.getChannel());
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static SceneAdParams getParams() {
        return sParams;
    }

    /**
     * The channel the activity reports; sent in the request header instead of the init channel.
     */
    public static void updateActivityChannel(String channel) {
        sActivityChannel = channel;
    }

    public static void setAuditMode(boolean auditMode) {
        sAuditMode = auditMode;
    }

    public static void setNeedLockerScreen(boolean needLockerScreen) {
        sNeedLockerScreen = needLockerScreen;
    }

    public static boolean isDebug() {
        return sParams != null && sParams.isDebug();
    }

    /**
     * The parameters have no test-server switch, so the stand-in always reports the production
     * server.
     */
    public static boolean isTest() {
        return false;
    }

    public static String getPrdid() {
        return sParams == null ? "" : sParams.getPrdid();
    }

    /**
     * ANDROID_ID, or a random id kept in preferences where the device gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = prefs(context);
        id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static JSONObject getRequestHeader() {
        return buildHeader(sApplication);
    }

    public static String createRequestHeaderStr(Context context) {
        return buildHeader(context).toString();
    }

    static JSONObject buildHeader(Context context) {
        JSONObject head = new JSONObject();
        try {
            if (sParams != null) {
                head.put("prdid", sParams.getPrdid());
                head.put("appid", sParams.getAppId());
                head.put("userid", sParams.getUserId());
                head.put("version", sParams.getVersion());
                head.put("channel", sParams.getChannel());
            }
            if (sActivityChannel != null) {
                head.put("activityChannel", sActivityChannel);
            }
            if (context != null) {
                head.put("deviceid", getDeviceId(context));
                head.put("pkg", context.getPackageName());
            }
            head.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        return head;
    }

    /**
     * Lower-case hex MD5 of the body followed by the app secret.
     */
    public static String signRequestBody(String body) {
        String secret = sParams == null || sParams.getSecret() == null ? "" : sParams.getSecret();
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((body + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SDK's own pages cannot be had here: the request is only logged.
     */
    public static void launch(Activity activity, String json) {
        Log.i(TAG, "launch " + json);
    }

    /**
     * Cancels the account on this device and opens the logout page.
     */
    public static void openLogoutPage(Activity activity) {
        prefs(activity).edit().putBoolean(KEY_LOGOUT, true).apply();
        LogoutHintActivity.start(activity);
    }

    /**
     * Opens the logout page again if the account was cancelled.
     */
    public static void checkUserLogout(Activity activity) {
        if (prefs(activity).getBoolean(KEY_LOGOUT, false)) {
            LogoutHintActivity.start(activity);
        }
    }

    /**
     * Whether the account was cancelled on this device; false before the application is known.
     */
    public static boolean checkUserLogoutOffline() {
        return sApplication != null && prefs(sApplication).getBoolean(KEY_LOGOUT, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
