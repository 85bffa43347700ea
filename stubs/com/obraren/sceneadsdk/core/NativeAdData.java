// Stand-in for the ad SDK's native ad material: what an app draws itself (image URLs, text, tag
// drawable), and registerView, which makes the app's view count as shown and clickable.
package com.obraren.sceneadsdk.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NativeAdData {
    private final AdWorker worker;
    private final List<String> imageUrlList;
    private final String description;

    NativeAdData(AdWorker worker, List<String> imageUrlList, String description) {
        this.worker = worker;
        this.imageUrlList = imageUrlList;
        this.description = description;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A drawable id for the ad-source tag; the stand-in has none, so 0.
     */
    public int getAdTag() {
        return 0;
    }

    /**
     * Reports the ad shown once the view is registered, and clicked when clickView is clicked.
     */
    public void registerView(ViewGroup container, View clickView) {
        clickView.setOnClickListener(v -> worker.listener().onAdClicked());
        worker.later(() -> worker.listener().onAdShowed());
    }
}
