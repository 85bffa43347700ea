// Stand-in for the ad SDK's per-ad parameters (com.obraren.sceneadsdk.core.AdWorkerParams): the
// container an ad is shown in.
package com.obraren.sceneadsdk.core;

import android.view.ViewGroup;

public class AdWorkerParams {
    private ViewGroup bannerContainer;

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public void setBannerContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }
}
