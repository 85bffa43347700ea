// Stand-in for the KeepLive library's entry (keep-alive services; the library cannot be had here): holds the
// keep-alive notification, set by whoever starts keep-alive, null until then.
package com.fanjun.keeplive;

import com.fanjun.keeplive.config.ForegroundNotification;

public class KeepLive {
    public static ForegroundNotification foregroundNotification = null;
}
