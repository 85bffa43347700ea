// Stand-in for Umeng's PlatformConfig (share/sign-in platform keys): keeps the WeChat app id that
// UMShareAPI needs before it offers WeChat sign-in.
package com.umeng.socialize;

public class PlatformConfig {
    static String sWeixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        sWeixinAppId = appId;
    }
}
