// Stand-in for the channel reader (com.leon.channel.helper.ChannelReaderUtil): the real one reads the
// channel written into the APK when it was packed. This one reads the "CHANNEL" meta-data of the
// app's manifest (<meta-data android:name="CHANNEL" android:value="..."/>), null when absent.
package com.leon.channel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelReaderUtil {
    public static final String CHANNEL_META_DATA = "CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object channel = info.metaData.get(CHANNEL_META_DATA);
            return channel == null ? null : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
