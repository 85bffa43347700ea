/*
 * Loads and places banner ads for several ad positions at once, keyed by the position string taken
 * from the incoming JSON. loadAdView creates or reuses one AdWorker per position, each owning a
 * FrameLayout banner container, and reports progress to the caller as JSON strings carrying the
 * position and a status code. Once an ad loads, its container is attached invisibly to the root
 * view and measured, so the caller learns its size in dp before calling showAdView to move it into
 * place and make it visible; hideAdView sets it GONE. destroy sets a flag that stops later
 * onAdLoaded and hideAdView work, and empties the root view and the worker map.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.log.LogUtils;
import com.tornetra.base.qmui.DisplayHelper;

import java.util.HashMap;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainThreadRunner;
import unnamed.NullableWrapper;

/**
 * 加载Banner广告，支持同时加载多个
 */
public class BannerAdDisplaySupport {

    final String TAG = getClass().getSimpleName();

    final ViewGroup mRootView;
    final Activity mCurrentActivity;
    /**
     * One AdWorker per position string, created on the first load of that position and reused on
     * later loads; cleared by destroy.
     */
    final HashMap<String, AdWorker> mAdWorkersForNative = new HashMap<>(10);
    /**
     * Reset to false at the start of every load and set true in onAdLoaded.
     */
    final HashMap<String, Boolean> mAdLoadedForNative = new HashMap<>(10);
    /**
     * Set once by destroy and never reset; onAdLoaded and hideAdView return early when it is true.
     */
    boolean isDestroyed;


    public BannerAdDisplaySupport(ViewGroup root, Activity activity) {
        this.mRootView = root;
        this.mCurrentActivity = activity;
    }

    /**
     * Ignores null JSON and an activity that is finishing or destroyed. The JSON object jo is
     * shared by every callback of this load, so each status overwrites the previous one, and
     * messages sent after measurement also carry width and height.
     */
    public void loadAdView(JSONObject json, final IFeedAdCallBack callBack) {
        NullableWrapper.of(json).ifPresent(value -> {
            if (this.mCurrentActivity.isFinishing() || this.mCurrentActivity.isDestroyed()) {
                return;
            }
            String position = json.optString("position");
            int width = json.optInt("width");
            json.optInt("height");
            JSONObject jo = new JSONObject();
            try {
                jo.put("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            AdWorker adWorkerNative = mAdWorkersForNative.get(position);
            // Reset before loading so that a reused position counts as not loaded until the new ad
            // arrives.
            mAdLoadedForNative.put(position, false);


            // A new container gets the screen width as its right edge, e.g. 1080 on a
            // 1080-pixel-wide screen, before it has a parent.
            if (adWorkerNative == null) {
                FrameLayout bannerContainer = new FrameLayout(mCurrentActivity);
                bannerContainer.setLeft(0);
                bannerContainer.setRight(DisplayHelper.getScreenSize(mCurrentActivity)[0]);
                AdWorkerParams adParams = new AdWorkerParams();
                adParams.setBannerContainer(bannerContainer);
                adWorkerNative = new AdWorker(mCurrentActivity, position, adParams);
                mAdWorkersForNative.put(position, adWorkerNative);
            }

            // The listener is replaced on every load, so callbacks for a position always report
            // into the most recent callBack and jo.
            adWorkerNative.setAdListener(new SimpleAdListener() {

                @Override
                public void onAdLoaded() {
                    if (isDestroyed) {
                        return;
                    }
                    mAdLoadedForNative.put(position, true);
                    try {
                        jo.put("status", 1);
                    } catch (JSONException e) {
                    }
                    LogUtils.logi(TAG, "onAdLoaded");
                    if (callBack != null) {
                        callBack.call(jo.toString());
                    }
                    // The worker is looked up again from the map, so nothing is attached if the
                    // map no longer holds this position.
                    NullableWrapper.of(mAdWorkersForNative.get(position)).ifPresent(worker -> {
                        NullableWrapper.of(worker.getAdWorkerParams().getBannerContainer()).ifPresent(container -> {
                            // Attached only once, so a reloaded position keeps its existing
                            // container. The container fills the root's width and wraps its
                            // height.
                            if (container.getParent() == null) {
                                mRootView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }

                            // Kept invisible until showAdView positions it, but still laid out, so
                            // the post below reads real dimensions.
                            container.setVisibility(View.INVISIBLE);
                            // post runs after the next layout pass, so getWidth and getHeight are
                            // measured values. Sizes are sent as status 9 in dp, e.g. 1080 px at
                            // density 3 becomes 360.
                            container.post(() -> {
                                try {
                                    jo.put("status", 9);
                                    jo.put("width", DisplayHelper.pxToDp(mCurrentActivity, container.getWidth()));
                                    int height = container.getHeight();
                                    jo.put("height", DisplayHelper.pxToDp(mCurrentActivity, container.getHeight()));

                                    LogUtils.logi(TAG, "Banner宽高确认了, 广告位： " + position + ", 宽：" + width + ", 高：" + height);
                                    if (callBack != null) {
                                        callBack.call(jo.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            });

                            worker.show();
                        });
                    });
                }

                // Failure, click, show and close each report their own status (2, 3, 4, 6) through
                // the same jo. Only the click also posts WHAT_AD_CLICK.
                @Override
                public void onAdFailed(String msg) {
                    try {
                        jo.put("status", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.call(jo.toString());
                    }

                    LogUtils.logi(TAG, "onAdFailed " + msg);
                }

                @Override
                public void onAdClicked() {
                    LogUtils.logi(TAG, "onAdClicked");
                    EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_AD_CLICK));
                    try {
                        jo.put("status", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.call(jo.toString());
                    }
                }

                @Override
                public void onAdShowed() {
                    try {
                        jo.put("status", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.call(jo.toString());
                    }

                    LogUtils.logi(TAG, "onAdShowed");
                }

                @Override
                public void onAdClosed() {
                    try {
                        jo.put("status", 6);
                    } catch (JSONException e) {
                    }
                    if (callBack != null) {
                        callBack.call(jo.toString());
                    }
                    LogUtils.logi(TAG, "onAdClosed");
                }
            });
            adWorkerNative.load();
        });
    }


    /**
     * x and y are read in dp from the JSON. An unknown position does nothing, and the move and
     * visibility change run through MainThreadRunner.post.
     */
    public void showAdView(final JSONObject json) {
        NullableWrapper.of(json).ifPresent(value -> {
            final int x = value.optInt("x");
            final int y = value.optInt("y");
            final String posId = json.optString("position");


            AdWorker adWorker = mAdWorkersForNative.get(posId);
            if (adWorker != null) {
                MainThreadRunner.post(() -> {
                    ViewGroup adView = adWorker.getAdWorkerParams().getBannerContainer();
                    NullableWrapper.of(adView).ifPresent(v -> {
                        // A positive y places the top edge at that dp offset. A y of 0 or less,
                        // including a missing key that optInt reads as 0, docks the banner to the
                        // bottom: with a 2340-px screen and a 180-px container, y becomes 2160.
                        if (y > 0) {
                            if (adView != null) {
                                // A zero-duration animate applies x and y at once through
                                // translation, without touching the layout params.
                                adView.animate()
                                        .setDuration(0)
                                        .x(DisplayHelper.dpToPx(mCurrentActivity, x))
                                        .y(DisplayHelper.dpToPx(mCurrentActivity, y))
                                        .start();
                                adView.setVisibility(View.VISIBLE);
                            }
                        } else {

                            if (adView != null) {
                                adView.animate()
                                        .setDuration(0)
                                        .x(DisplayHelper.dpToPx(mCurrentActivity, x))
                                        .y(DisplayHelper.getScreenSize(mCurrentActivity)[1] - adView.getHeight())
                                        .start();
                                adView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }, false);
            }
        });
    }

    /**
     * GONE means the container takes no space. The worker and its loaded ad stay in the map, so
     * showAdView can display it again without reloading.
     */
    public void hideAdView(final JSONObject json) {
        MainThreadRunner.post(() -> {
            if (isDestroyed) {
                return;
            }

            String posId = json.optString("position");
            AdWorker adWorker = mAdWorkersForNative.get(posId);
            if (adWorker != null) {
                ViewGroup adView = adWorker.getAdWorkerParams().getBannerContainer();
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }, false);
    }


    /**
     * Removes every child of the root view, not only banner containers, and empties the worker
     * map; after this, showAdView finds no worker and does nothing.
     */
    public void destroy() {
        isDestroyed = true;

        if (mRootView != null) {
            mRootView.removeAllViews();
        }

        mAdWorkersForNative.clear();
    }
}
