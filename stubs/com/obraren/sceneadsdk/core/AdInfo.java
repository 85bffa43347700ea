// Stand-in for the ad SDK's loaded-ad info: the ad's eCPM.
package com.obraren.sceneadsdk.core;

public class AdInfo {
    double ecpm;

    public double getEcpm() {
        return ecpm;
    }
}
