package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Height of the display cutout (notch) at the top of the screen, in px.
 */
public class NotchUtil {

    /**
     * 0 below API 28, without an activity or a window yet, and on screens without a cutout.
     */
    public static int sNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < 28 || activity == null || activity.getWindow() == null) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }
}
