// Stand-in for Umeng's UMShareAPI (WeChat sign-in through Umeng cannot be had here). isInstall asks the
// PackageManager whether the platform's client app is installed. getPlatformInfo cannot reach the sign-in
// service, so after onStart it reports onError: "not installed", "not configured" (no app id set through
// PlatformConfig) or "sign-in service unavailable". Callbacks run on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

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
            error = platform + " sign-in service unavailable";
        }
        mMainHandler.post(() -> {
            listener.onStart(platform);
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(error));
        });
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
