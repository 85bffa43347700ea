// Stand-in for Umeng's UMShareAPI (WeChat sign-in through Umeng cannot be had here). isInstall asks the
// PackageManager whether the platform's client app is installed. getPlatformInfo reports onError when the
// client is not installed or no app id was set through PlatformConfig; else it signs the device in at once
// and reports onComplete with "uid" and "openid" computed from the app id and the device's ANDROID_ID, so
// one device always gets the same ids. Callbacks run on the main thread, after onStart.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        final String error;
        if (!isInstall(activity, platform)) {
            error = platform + " client is not installed";
        } else if (TextUtils.isEmpty(PlatformConfig.sWeixinAppId)) {
            error = platform + " is not configured";
        } else {
            error = null;
        }
        String device = PlatformConfig.sWeixinAppId + "/"
                + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", id("uid/" + device));
        profile.put("openid", id("openid/" + device));
        mMainHandler.post(() -> {
            listener.onStart(platform);
            if (error != null) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(error));
            } else {
                listener.onComplete(platform, ACTION_GET_PROFILE, profile);
            }
        });
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** No authorization is ever stored by this stand-in, so there is nothing to delete. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            mMainHandler.post(() -> listener.onComplete(platform, ACTION_DELETE, Collections.emptyMap()));
        }
    }

    /** No sign-in is ever pending here, so a result is only logged. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "onActivityResult " + requestCode + " " + resultCode);
    }
}
