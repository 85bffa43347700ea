// Stand-in for the ad SDK's ad listener (com.obraren.sceneadsdk.core.IAdListener): the callbacks an
// AdWorker reports, as the app's callers override them.
package com.obraren.sceneadsdk.core;

public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdClicked();

    void onAdShowed();

    void onAdShowFailed();

    void onAdClosed();

    void onVideoFinish();

    void onSkippedVideo();

    void onStimulateSuccess();

    void onRewardFinish();
}
