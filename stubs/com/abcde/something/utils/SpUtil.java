// Stand-in for the Xmoss SDK's preference store (SpUtil): the original channel is the first channel the
// SDK was started with on this install, kept in the SDK's own preferences.
package com.abcde.something.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.abcde.something.XmossSdk;

public class SpUtil {
    private static final String PREFS = "xmoss_sdk";
    private static final String KEY_ORIGINAL_CHANNEL = "original_channel";

    /** Null until the SDK has been registered or started and has stored a channel. */
    public static String getOriginalChannel() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_ORIGINAL_CHANNEL, null);
    }

    public static void saveOriginalChannelIfAbsent(String channel) {
        SharedPreferences prefs = prefs();
        if (prefs != null && !TextUtils.isEmpty(channel) && !prefs.contains(KEY_ORIGINAL_CHANNEL)) {
            prefs.edit().putString(KEY_ORIGINAL_CHANNEL, channel).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = XmossSdk.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
