/*
 * Loads and shows the splash screen's opening ad and decides when the splash may close. show
 * stores the activity and loads an ad into the container, arming a timeout. A loaded ad is
 * displayed, and failure, close or video finish mark the ad as ended. Closing needs both an ended
 * ad and markCanFinish(true), in either order, and ends in tryFinishStartView calling the
 * FinishCallback. One Handler carries both the timeout and the close delay, and each reschedule
 * clears everything queued on it, so at most one of them is pending.
 */
package com.tornetra.animal_elimination.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener
import com.obraren.sceneadsdk.core.AdWorker
import com.obraren.sceneadsdk.core.AdWorkerParams
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.AnalyticsManager
import com.tornetra.animal_elimination.common.TrackingKeys
import com.tornetra.animal_elimination.http.HttpManager
import com.tornetra.animal_elimination.http.bean.UploadEcpmRequest
import unnamed.Logger

/**
 * 启动页
 */
class StartView : FrameLayout {
    //用来保存本类所有已经findViewById过的View的map,key为id,value为view
    private var viewCache: HashMap<Int, View>? = null
    /**
     * If no ad has shown by then, the fallback tracks a timeout and calls scheduleFinish.
     * onAdShowed cancels it.
     */
    private val timeoutMillis: Long = 20000
    private val closeDelayMillis: Long = 2000

    private var activity: Activity? = null
    private var adContainer: FrameLayout? = null
    private var ivStartBtn: ImageView? = null
    private var finishCallback: FinishCallback? = null

    //标记启动页广告是否加载完成
    private var adLoaded: Boolean = false
    //标记启动页广告是否点击
    private var adClicked: Boolean = false
    //标记启动页广告是否关闭
    private var adFinished: Boolean = false
    //标记启动页加载逻辑是否已经结束
    private var startFinished: Boolean = false

    private var adWorker: AdWorker? = null
    /**
     * The no-argument constructor binds this to the looper of the thread that builds the view.
     * loadAd and scheduleFinish remove all of its messages before posting.
     */
    private val handler = Handler()
    private var pendingFinish = false
    private var canFinish: Boolean = false
    private var resumed: Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // All three constructors chain here, so the layout is inflated and both child views are
        // found before any other method runs.
        initViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adWorker?.destroy()
    }

    //初始化View
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_start, this, true)
        ivStartBtn = findViewById(R.id.iv_start_btn)
        adContainer = findViewById(R.id.fl_ad_container)
    }

    fun show(activity: Activity, hide: Boolean = false, second: Boolean = false) {
        this.activity = activity
        loadAd(activity, hide, second)
    }

    //设置广告完成接口监听
    fun setFinishStartViewCallback(callback: FinishCallback) {
        this.finishCallback = callback
    }

    /**
     * If the ad already ended, this finishes at once. For example, onAdClosed arriving first
     * leaves adFinished and startFinished true, and this call then runs tryFinishStartView.
     */
    fun markCanFinish(finish: Boolean) {
        this.canFinish = finish
        if (this.canFinish) {
            if (this.adFinished) tryFinishStartView()
        }
    }

    //标记页面已暂停
    fun onPause() {
        resumed = false
    }

    //页面恢复时，若结束已被推迟则执行结束
    fun onResume() {
        // This only retries a finish that is already pending, and only while visible. Because
        // pendingFinish is true, finishOrDefer goes straight to tryFinishStartView.
        if (pendingFinish && visibility == View.VISIBLE) {
            finishOrDefer()
        }
        resumed = true
    }

    fun hasFinished(): Boolean {
        // This is true only after an ad closed or its video finished while canFinish was false,
        // meaning a close is still owed. tryFinishStartView resets it.
        return startFinished
    }

    private fun loadAd(activity: Activity, hide: Boolean, second: Boolean) {
        // A hidden splash returns before the timeout is armed, so nothing is loaded or scheduled.
        if (visibility != View.VISIBLE) {
            Logger.log("*** 启动页已隐藏，无法展示广告")
            return
        }
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            AnalyticsManager.trackEvent(TrackingKeys.timeoutKey,null)
            scheduleFinish()
        }, timeoutMillis)
        // The hide path schedules the finish at once but leaves the timeout queued. When canFinish
        // is true, scheduleFinish clears it.
        if (hide) {
            Logger.log("*** 市场审核屏蔽中，不展示广告")
            scheduleFinish()
            return;
        }
        adContainer?.removeAllViews()
        val slotId: String = if (second) {
            "708"
        } else {
            "20"
        }
        val param = AdWorkerParams().apply {
            bannerContainer = adContainer
        }
        adWorker = AdWorker(
            activity,
            slotId,
            param
            , object : SimpleAdListener() {
                override fun onAdLoaded() {
                    Logger.log("*** onAdLoaded")
                    adLoaded = true
                    adWorker?.show()
                }

                override fun onAdFailed(error: String?) {
                    Logger.log("*** onAdFailed = $error")
                    // adFinished is set before scheduleFinish so that a later markCanFinish(true)
                    // finishes right away if canFinish is still false. If canFinish is true,
                    // scheduleFinish resets it and finishes after closeDelayMillis instead.
                    adFinished = true
                    scheduleFinish()
                    AnalyticsManager.trackAdStatus(1, "启动页", slotId, 0)
                }

                override fun onAdClicked() {
                    Logger.log("*** onAdClicked")
                    adClicked = true
                    AnalyticsManager.trackAdClick("启动页开屏广告", "", 5, slotId, 1)
                }

                override fun onAdShowed() {
                    Logger.log("*** onAdShowed")
                    adLoaded = true
                    ivStartBtn?.visibility = View.GONE
                    // This cancels the pending timeout so it cannot schedule a close over a
                    // displayed ad.
                    handler.removeCallbacksAndMessages(null)
                    AnalyticsManager.trackAdShow("启动页开屏广告", "", 5, slotId, 1)
                    AnalyticsManager.trackAdStatus(1, "启动页", slotId, 1)
                    adWorker?.let {
                        val ecpm = it.adInfo.ecpm.toInt()
                        if (ecpm > 0) {
                            HttpManager.postWithNetworkCheck("/callshow-account/api/user/openScreenECPM",
                                UploadEcpmRequest(ecpm)
                            )
                        }
                    }
                }

                override fun onAdClosed() {
                    Logger.log("*** onAdClosed")
                    // With canFinish false, startFinished records the owed close, and adFinished
                    // lets markCanFinish perform it later.
                    adFinished = true
                    if (canFinish) {
                        tryFinishStartView()
                    } else {
                        startFinished = true
                    }
                }

                override fun onVideoFinish() {
                    Logger.log("*** onVideoFinish")
                    adFinished = true
                    if (canFinish) {
                        tryFinishStartView()
                    } else {
                        startFinished = true
                    }
                }
            })
        adWorker?.load()
        ivStartBtn?.visibility = View.VISIBLE
    }

    private fun finishOrDefer() {
        // A first call only sets pendingFinish. A call made while it is set finishes the splash.
        if (pendingFinish) {
            tryFinishStartView()
        } else {
            pendingFinish = true
        }
    }

    private fun scheduleFinish() {
        if (canFinish) {
            // Clearing adFinished stops markCanFinish from finishing a second time while this
            // delayed finish is pending. When canFinish is false the block is skipped, so a
            // timeout or the hide path does nothing.
            adFinished = false
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                tryFinishStartView()
            }, closeDelayMillis)
        }
    }

    private fun tryFinishStartView() {
        // The callback is skipped if show was never called, the activity is going away, or the
        // splash is no longer visible.
        if (activity == null || activity!!.isDestroyed || activity!!.isFinishing || visibility != View.VISIBLE) {
            return
        }
        // The owed finish happens here, so the permission result's hasFinished() check does not
        // finish the page a second time.
        startFinished = false
        finishCallback?.finishStartView()
    }

    interface FinishCallback {
        fun finishStartView()
    }

    /**
     * 从map中尝试获取view
     */
    fun findViewCached(id: Int): View? {
        // Lookups that return null are not cached, so a missing id is searched again on every
        // call.
        if (viewCache == null) viewCache = HashMap()
        var view: View? = viewCache!![id]
        if (view == null) {
            view = this.findViewById(id)
            view?.let {
                viewCache!![id] = it
            }
        }
        return view
    }

    /**
     *
     * 释放资源
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
