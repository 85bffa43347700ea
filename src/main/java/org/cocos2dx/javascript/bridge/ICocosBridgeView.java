package org.cocos2dx.javascript.bridge;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The game page as the bridge sees it: where feed ads go, and the calls that tell the game of ad
 * statuses and of the game's own switches.
 */
public interface ICocosBridgeView {

    ViewGroup getFeedAdContainer();

    /**
     * Feed and banner ad statuses, on to the game on the GL thread.
     */
    void callLoadAdView(String adLoadStatus);

    /**
     * Full-screen and interstitial ad statuses, on to the game on the GL thread.
     */
    void callLoadSdkAd(String adLoadStatus);

    void runOnUiThread(Runnable runnable);

    void enableOnResumeOnPause(boolean enable);

    void enableOnBackPressed(boolean enable);

    Activity getActivity();
}
