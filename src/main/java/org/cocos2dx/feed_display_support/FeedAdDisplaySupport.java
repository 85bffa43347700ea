/*
 * Loads native feed ads for several positions, keyed by the position string from the incoming
 * JSON, and places them inside a shared ads container. loadAdView creates or reuses one AdWorker
 * per position. When the ad arrives, it either lets the worker show itself in a plain container or
 * builds a layout from the ad's image, title and tag. Each container is parked invisible and
 * off-screen, measured, and reported to the caller in dp; showAdView then moves it to x and y and
 * shows it, and hideAdView sets it GONE. showAdView does nothing until loadAdView for that
 * position has finished loading, and destroy marks the instance dead and empties and drops the
 * container.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.log.LogUtils;
import com.tornetra.base.qmui.DisplayHelper;

import java.util.HashMap;

import org.cocos2dx.R;
import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageLoaderUtil;
import unnamed.MainThreadRunner;

public class FeedAdDisplaySupport {

    private static final String TAG = "FeedAdDisplaySupport";
    /**
     * Parent of every feed container. destroy sets it to null, after which onAdLoaded stops before
     * attaching anything.
     */
    private ViewGroup mAdsContainer;

    private Activity mContext;

    private HashMap<String, AdWorker> mAdWorkersForNative = new HashMap<>();
    /**
     * True only after onAdLoaded for that position; showAdView requires it.
     */
    private HashMap<String, Boolean> mAdLoadedForNative = new HashMap<>();
    private boolean isDestroyed;

    public FeedAdDisplaySupport(ViewGroup adsContainer, Activity context) {
        this.mAdsContainer = adsContainer;
        this.mContext = context;
    }

    /**
     * Returns early for null JSON or a null activity. jo holds the position and is shared by every
     * callback of this load, so each status overwrites the last, and later messages keep the
     * measured width and height.
     */
    public void loadAdView(JSONObject json, final IFeedAdCallBack callBack) throws JSONException {
        if (json == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        final String posId = json.optString("position");
        json.optInt("width");
        JSONObject jo = new JSONObject();
        jo.put("position", posId);

        AdWorker adWorkerNative = mAdWorkersForNative.get(posId);
        // Reset so that showAdView ignores a reused position until the new ad has loaded.
        mAdLoadedForNative.put(posId, false);

        if (adWorkerNative == null) {
            FrameLayout bannerContainer = new FrameLayout(mContext);
            AdWorkerParams adParams = new AdWorkerParams();
            adParams.setBannerContainer(bannerContainer);
            adWorkerNative = new AdWorker(mContext, posId, adParams);
            mAdWorkersForNative.put(posId, adWorkerNative);
        }

        // Replaced on each load, so the latest callBack and jo receive all callbacks for the
        // position.
        adWorkerNative.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                if (isDestroyed) {
                    return;
                }
                mAdLoadedForNative.put(posId, true);

                try {
                    jo.put("status", 1);
                } catch (JSONException e) {
                }
                LogUtils.logi(TAG, "onAdLoaded");
                if (callBack != null) {
                    callBack.call(jo.toString());
                }

                AdWorker adWorkerNative = mAdWorkersForNative.get(posId);
                if (adWorkerNative != null) {
                    AdWorkerParams adParams = adWorkerNative.getAdWorkerParams();
                    ViewGroup adsContainer = mAdsContainer;
                    if (adsContainer == null) {
                        return;
                    }
                    if (adParams != null) {
                        ViewGroup bannerContainer = adParams.getBannerContainer();
                        if (bannerContainer != null) {

                            // With no native data or no image URL, the worker renders into the
                            // emptied container itself at wrapped size. Otherwise the container is
                            // filled from layout_ad_view.
                            if (adWorkerNative.getNativeAdData() == null || adWorkerNative.getNativeAdData().getImageUrlList() == null
                                    || adWorkerNative.getNativeAdData().getImageUrlList().size() <= 0) {
                                bannerContainer.removeAllViews();
                                if (bannerContainer.getParent() == null) {
                                    adsContainer.addView(bannerContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                                adWorkerNative.show();
                            } else {


                                // Fixed width of 318 dp, e.g. 954 px at density 3, applied only on
                                // first attach. A container first attached by the other branch
                                // keeps its wrap-content width.
                                if (bannerContainer.getParent() == null) {
                                    adsContainer.addView(bannerContainer, DisplayHelper.dpToPx(mContext, 318), ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                                bannerContainer.removeAllViews();
                                LayoutInflater.from(mContext).inflate(R.layout.layout_ad_view, bannerContainer);
                                ImageView ivImg = bannerContainer.findViewById(R.id.iv_ad_image);
                                TextView tvTitle = bannerContainer.findViewById(R.id.tv_ad_title);
                                ImageView ivTag = bannerContainer.findViewById(R.id.iv_ad_tag);
                                ImageView ivClose = bannerContainer.findViewById(R.id.iv_ad_close);
                                // Closing only hides the container; it stays attached, so a later
                                // showAdView makes it visible again.
                                ivClose.setOnClickListener(v -> {
                                    if (bannerContainer != null) {
                                        bannerContainer.setVisibility(View.GONE);
                                    }
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                });

                                String title = adWorkerNative.getNativeAdData().getDescription();
                                // Only the first image URL is used; the check above guarantees the
                                // list is non-empty.
                                String imgUrl = adWorkerNative.getNativeAdData().getImageUrlList().get(0);
                                int adTag = adWorkerNative.getNativeAdData().getAdTag();
                                ImageLoaderUtil.INSTANCE.displayImage(mContext, imgUrl, ivImg, 0);
                                tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
                                // adTag is used as a drawable resource id. Zero or a negative
                                // value leaves the tag image from the layout.
                                if (adTag > 0) {
                                    ivTag.setImageResource(adTag);
                                }
                                adWorkerNative.getNativeAdData().registerView(bannerContainer,bannerContainer);
                            }

                            // Invisible and shifted 100 px past the screen width, e.g.
                            // translationX 1180 on a 1080-px screen, so the container is laid out
                            // and measured without being seen.
                            bannerContainer.setVisibility(View.INVISIBLE);
                            bannerContainer.animate().translationX(ScreenUtils.getScreenWidth() + 100).setDuration(0).start();
                            // Runs after layout and reports status 9 with sizes in dp, while the
                            // log shows raw pixels.
                            bannerContainer.post(() -> {
                                try {
                                    jo.put("status", 9);
                                    jo.put("width", DisplayHelper.pxToDp(mContext, bannerContainer.getWidth()));
                                    jo.put("height", DisplayHelper.pxToDp(mContext, bannerContainer.getHeight()));

                                    LogUtils.logi(TAG, "信息流宽高确认了, 广告位： " + posId + ", 宽：" + bannerContainer.getWidth() + ", 高：" +
                                            bannerContainer.getHeight());
                                    if (callBack != null) {
                                        callBack.call(jo.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            });
                        }
                    }
                }
            }

            // Failure is ignored after destroy; click, show and close report regardless. Statuses
            // are 2, 3, 4 and 6, and the click also posts WHAT_AD_CLICK.
            @Override
            public void onAdFailed(String msg) {
                if (isDestroyed) {
                    return;
                }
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
    }


    /**
     * x and y arrive in dp and are converted to pixels; the log lines print both. Positions with
     * no worker, or whose last load has not completed, are ignored.
     */
    public void showAdView(final JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }

        final int x = json.optInt("x");
        final int y = json.optInt("y");

        LogUtils.logi(TAG, "信息流x y： , x：" + x + ", y：" + y);
        LogUtils.logi(TAG, "信息流dp x y： , x：" + DisplayHelper.dpToPx(mContext, x) + ", y：" + DisplayHelper.dpToPx(mContext, y));

        final String posId = json.optString("position");


        AdWorker adWorker = mAdWorkersForNative.get(posId);
        if (adWorker != null && mAdLoadedForNative.get(posId)) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }

                    AdWorkerParams adParams = adWorker.getAdWorkerParams();
                    if (adParams != null) {
                        ViewGroup adView = adParams.getBannerContainer();
                        if (adView != null) {
                            // x and y set absolute positions by rewriting the translation, which
                            // also cancels the off-screen translationX applied during loading.
                            adView.animate()
                                    .setDuration(0)
                                    .x(DisplayHelper.dpToPx(mContext, x))
                                    .y(DisplayHelper.dpToPx(mContext, y))
                                    .start();
                            adView.setVisibility(View.VISIBLE);

                        }
                    }

                }
            }, false);
        }

    }

    /**
     * Runs on the main thread. GONE keeps the worker and its built layout, so showAdView can show
     * it again without a reload.
     */
    public void hideAdView(final JSONObject json) throws JSONException {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed || mAdWorkersForNative == null) {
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
            }
        }, false);

    }

    /**
     * Removes all children of the ads container and drops the reference. The flag makes pending or
     * later onAdLoaded, onAdFailed, showAdView and hideAdView work return early.
     */
    public void destroy() {
        isDestroyed = true;
        if (mAdsContainer != null) {
            mAdsContainer.removeAllViews();
        }
        mAdsContainer = null;
        if (mAdWorkersForNative != null) {
            mAdWorkersForNative.clear();
        }

    }

}
