// Stand-in for Umeng's SHARE_MEDIA: the share/sign-in platforms the app uses, with the package of the
// client app each one needs on the device.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm");

    private final String mClientPackage;

    SHARE_MEDIA(String clientPackage) {
        mClientPackage = clientPackage;
    }

    public String getClientPackage() {
        return mClientPackage;
    }
}
