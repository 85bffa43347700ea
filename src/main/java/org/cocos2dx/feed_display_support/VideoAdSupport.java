/*
 * Loads and shows full-screen video ads through AdWorker objects cached per ad position, and
 * reports each SDK event back to the caller as a JSON string. loadAdSdk creates an AdWorker for a
 * position only when none is cached. It wires the worker's listener to write a numeric status into
 * one result object, passes that to the IFeedAdCallBack, and then starts loading. showAd later
 * shows that worker on the UI thread, but only after onAdLoaded has marked the position as loaded.
 * Both methods share the two position-keyed maps, so a position must be loaded before it can be
 * shown. A successful show, a failed load or a failed show drops the worker, so the next load
 * builds a fresh one.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;

import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.IAdListener;
import com.obraren.sceneadsdk.log.LogUtils;

import java.util.HashMap;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainThreadRunner;
import unnamed.NullableWrapper;

/**
 * 视频广告组件
 */
public class VideoAdSupport {

    private final static String TAG = "VideoAdSupport";

    /**
     * Cached worker per position string; an entry is added when a worker is created and removed
     * after it has shown, failed to load or failed to show.
     */
    HashMap<String, AdWorker> mAdWorkers = new HashMap<>();
    private Activity mContext;
    /**
     * Per-position flag that showAd uses as its gate; it becomes true only in onAdLoaded and is
     * reset to false at the start of each load and after a show or a failure.
     */
    HashMap<String, Boolean> mAdLoaded = new HashMap<>();

    /**
     * Set by destroy and read only inside the UI-thread task of showAd, just before it calls show.
     */
    private boolean isDestroyed;

    public VideoAdSupport(Activity activity) {
        this.mContext = activity;
    }


    /**
     * Reads the position, marks it not loaded, then reuses the cached worker or builds a new one
     * and calls load. The listener and the result object belong to the call that created the
     * worker, so reloading a cached position reports through the first call's callBack.
     */
    public void loadAdSdk(JSONObject jsonObject, IFeedAdCallBack callBack) throws JSONException {
        if (jsonObject == null || mAdWorkers == null) {
            return;
        }
        final String position = jsonObject.optString("position");
        JSONObject result =  new JSONObject();
        result.put("position", position);
        AdWorker worker = mAdWorkers.get(position);
        // Cleared before loading so that showAd refuses a position whose new load has not finished
        // yet.
        mAdLoaded.put(position, false);
        if (worker == null) {
            /**
             * 只创建广告对象，不显示，广告显示由 showAd 触发
             */
            worker = new AdWorker(mContext, position, null, new IAdListener() {
                @Override
                public void onAdLoaded() {
                    mAdLoaded.put(position, true);
                    LogUtils.logi(TAG, "onAdLoaded");
                    try {
                        // Status codes sent to the caller: 1 loaded, 2 load failed, 3 clicked, 4
                        // showed, 5 show failed, 6 closed, 7 video finished, 8 onStimulateSuccess,
                        // 9 reward finished; onSkippedVideo sends nothing. One result object is
                        // reused for every event, so each event overwrites status while position,
                        // and ecpm once added, stay in it.
                        result.put("status", 1);
                        // Adds the ecpm from the worker's ad info only while the map still holds a
                        // worker for this position.
                        NullableWrapper.ofNullable(mAdWorkers.get(position)).ifPresent(adWorker -> {
                            try {
                                result.put("ecpm", adWorker.getAdInfo().getEcpm());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                        callBack.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailed(String errorString) {
                    LogUtils.logi(TAG, "onAdFailed " + errorString);
                    try {
                        result.put("status", 2);
                        callBack.call(result.toString());
                        // Removing the worker means the next loadAdSdk for this position creates a
                        // new AdWorker instead of reusing the failed one.
                        mAdLoaded.put(position, false);
                        mAdWorkers.remove(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked() {
                    LogUtils.logi(TAG, "onAdClicked");
                    EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_AD_CLICK));
                    try {
                        result.put("status", 3);
                        callBack.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShowed() {
                    LogUtils.logi(TAG, "onAdShowed");
                    try {
                        result.put("status", 4);
                        callBack.call(result.toString());
                        // 广告展示成功，不可以再使用了。
                        mAdLoaded.put(position, false);
                        mAdWorkers.remove(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShowFailed() {
                    LogUtils.logi(TAG, "onAdShowFailed");
                    try {
                        result.put("status", 5);
                        callBack.call(result.toString());
                        mAdLoaded.put(position, false);
                        mAdWorkers.remove(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    LogUtils.logi(TAG, "onAdClosed");
                    try {
                        result.put("status", 6);
                        callBack.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideoFinish() {
                    LogUtils.logi(TAG, "onVideoFinish");
                    try {
                        result.put("status", 7);
                        callBack.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSkippedVideo() {

                }

                @Override
                public void onStimulateSuccess() {
                    LogUtils.logi(TAG, "onStimulateSuccess");
                    try {
                        result.put("status", 8);
                        callBack.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardFinish() {
                    LogUtils.logi(TAG, "onRewardFinish");
                    try {
                        result.put("status", 9);
                        callBack.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Cached before load so the listener callbacks can look the worker up by position.
            mAdWorkers.put(position, worker);
        }
        worker.load();
    }

    public void showAd(JSONObject jsonObject) throws JSONException {
        if (mAdWorkers == null) {
            return;
        }
        final String position = jsonObject.optString("position");
        final AdWorker adWorker = mAdWorkers.get(position);
        // Shows only when a worker exists and its last load completed; otherwise the call does
        // nothing and no status is reported.
        if (adWorker != null && mAdLoaded.get(position)) {
            MainThreadRunner.runInUiThread(() -> {
                if (isDestroyed) {
                    return;
                }
                adWorker.show();
            }, false);
        }
    }

    public void destroy() {
        this.isDestroyed = true;
    }
}
