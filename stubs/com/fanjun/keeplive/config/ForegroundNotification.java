// Stand-in for KeepLive's ForegroundNotification (the keep-alive library cannot be had here): the settings of
// the keep-alive notification; only its click listener is used by the app.
package com.fanjun.keeplive.config;

public class ForegroundNotification {
    private ForegroundNotificationClickListener mClickListener;

    public ForegroundNotification foregroundNotificationClickListener(ForegroundNotificationClickListener listener) {
        mClickListener = listener;
        return this;
    }
}
