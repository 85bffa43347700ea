// Stand-in for the ad SDK's loaded-ad info: the ad's eCPM (if__3 is the same reading under the
// obfuscated name StartView calls).
package com.obraren.sceneadsdk.core;

public class AdInfo {
    double ecpm;

    public double getEcpm() {
        return ecpm;
    }

    public double if__3() {
        return getEcpm();
    }
}
