// Stand-in for the ad SDK's ad worker (com.obraren.sceneadsdk.core.AdWorker). There is no ad
// server here: a load succeeds for any numeric position id (others fail), and show puts a plain
// placeholder view into the container (or over the activity's content for full-screen video ads).
// Splash positions and full-screen videos close by themselves after SELF_CLOSE_MILLIS.
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AdWorker {

    static final long SELF_CLOSE_MILLIS = 1500;
    /** The splash positions (StartView's slots); they close by themselves like a splash. */
    private static final List<String> SPLASH_POSITIONS = Arrays.asList("20", "708");
    private static final Random RANDOM = new Random();

    private final Activity mActivity;
    private final String mPositionId;
    private final AdWorkerParams mParams;
    private IAdListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdInfo mAdInfo = new AdInfo();
    private NativeAdData mNativeAdData;
    private boolean mLoaded;
    private View mAdView;

    public AdWorker(Activity activity, String positionId, AdWorkerParams params) {
        this(activity, positionId, params, null);
    }

    public AdWorker(Activity activity, String positionId, AdWorkerParams params, IAdListener listener) {
        mActivity = activity;
        mPositionId = positionId;
        mParams = params;
        mListener = listener;
    }

    public void setAdListener(IAdListener listener) {
        mListener = listener;
    }

    public AdWorkerParams getAdWorkerParams() {
        return mParams;
    }

    public AdInfo getAdInfo() {
        return mAdInfo;
    }

    /** Native material of the loaded ad; null for splash and full-screen ads or before a load. */
    public NativeAdData getNativeAdData() {
        return mNativeAdData;
    }

    /** Reports onAdLoaded (or onAdFailed for an empty or non-numeric position) on the main looper. */
    public void load() {
        mHandler.post(() -> {
            if (TextUtils.isEmpty(mPositionId) || !TextUtils.isDigitsOnly(mPositionId)) {
                mLoaded = false;
                mNativeAdData = null;
                listener().onAdFailed("no ad for position '" + mPositionId + "'");
                return;
            }
            mLoaded = true;
            // The stand-in's bid price for this ad.
            mAdInfo.ecpm = 1 + RANDOM.nextInt(100);
            mNativeAdData = getContainer() == null || isSplash() ? null
                    : new NativeAdData(this, materialUrls(), "广告 " + mPositionId);
            listener().onAdLoaded();
        });
    }

    /** Shows the loaded ad once; without a loaded ad reports onAdShowFailed. */
    public void show() {
        post(() -> {
            ViewGroup container = getContainer();
            boolean fullScreen = container == null;
            if (fullScreen) {
                container = mActivity.findViewById(android.R.id.content);
            }
            if (!mLoaded || container == null) {
                listener().onAdShowFailed();
                return;
            }
            mLoaded = false;
            removeAdView();
            TextView view = new TextView(mActivity);
            view.setText("广告");
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(0xFF5C6BC0);
            view.setOnClickListener(v -> listener().onAdClicked());
            boolean selfClosing = fullScreen || isSplash();
            int height = selfClosing ? ViewGroup.LayoutParams.MATCH_PARENT
                    : (int) (90 * mActivity.getResources().getDisplayMetrics().density);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
            mAdView = view;
            listener().onAdShowed();
            if (selfClosing) {
                mHandler.postDelayed(() -> {
                    removeAdView();
                    if (fullScreen) {
                        listener().onVideoFinish();
                    }
                    listener().onAdClosed();
                }, SELF_CLOSE_MILLIS);
            }
        });
    }

    /** Drops pending reports and removes the shown placeholder. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        post(() -> {
            mLoaded = false;
            mNativeAdData = null;
            removeAdView();
        });
    }

    IAdListener listener() {
        return mListener != null ? mListener : new SimpleAdListener();
    }

    /** Runs r now on the main thread, else posts it there. */
    void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /** Posts r to the main looper; destroy drops it if still pending. */
    void later(Runnable r) {
        mHandler.post(r);
    }

    private ViewGroup getContainer() {
        return mParams == null ? null : mParams.getBannerContainer();
    }

    private boolean isSplash() {
        return SPLASH_POSITIONS.contains(mPositionId);
    }

    private void removeAdView() {
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdView = null;
    }

    /** The ad image: a solid-colour PNG written once to the cache, as a file URL. */
    private List<String> materialUrls() {
        File file = new File(mActivity.getCacheDir(), "sceneadsdk_material.png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF5C6BC0);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return Collections.emptyList();
            }
        }
        return Collections.singletonList(Uri.fromFile(file).toString());
    }
}
