// Stand-in for Huawei's HMSAgent (the HMS Core push service cannot be had here): connect answers from the
// device alone - success when the HMS Core package (com.huawei.hwid) is installed, otherwise "HMS not
// available". The result is posted to the handler on the main thread.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_HMS_NOT_AVAILABLE = -1000;
    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    public static void connect(Activity activity, GetTokenHandler handler) {
        int result;
        try {
            activity.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            result = RESULT_SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            result = RESULT_HMS_NOT_AVAILABLE;
        }
        final int code = result;
        new Handler(Looper.getMainLooper()).post(() -> handler.onResult(code));
    }
}
