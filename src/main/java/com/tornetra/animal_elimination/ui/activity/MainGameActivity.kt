/*
 * Hosts the Cocos game and a start screen, and decides at launch which page the user sees. On a
 * normal start it uploads device info and takes the channel the server returns. With a valid
 * channel it asks a filter endpoint whether to show the store page or the game. On the first
 * launch it then shows a privacy dialog, and after that the start view, the chosen page and a
 * permission request. The game talks to the activity through EventBus CocosEvents, and the
 * activity answers by posting runnables to the GL thread of the AppActivity fragment. Flags such
 * as mGameLoaded, mIsPaused and mIsGameMusicPlaying decide when music, back presses and
 * notification clicks take effect.
 */
package com.tornetra.animal_elimination.ui.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.findNavController
import com.abcde.something.XmossSdk
import com.abcde.something.ui.activity.XmossDemoActivity
import com.blankj.utilcode.util.SPUtils
import com.huawei.android.hms.agent.HMSAgent
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.obraren.sceneadsdk.core.SceneAdSdk
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.animal_elimination.common.AnalyticsManager
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.http.HttpManager
import com.tornetra.animal_elimination.http.bean.AuthResponse
import com.tornetra.animal_elimination.http.bean.BindWechatRequest
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse
import com.tornetra.animal_elimination.http.bean.CommonFilterRequest
import com.tornetra.animal_elimination.http.bean.CommonFilterResponse
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.bean.SetDeviceInfoResponse
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.service.NotificationService
import com.tornetra.animal_elimination.service.UpdateApkService
import com.tornetra.animal_elimination.ui.dialog.DMDialog
import com.tornetra.animal_elimination.ui.dialog.PrivacyAgreementDialog
import com.tornetra.animal_elimination.ui.dialog.UpdateDialog
import com.tornetra.animal_elimination.ui.fragment.StoreFragment
import com.tornetra.animal_elimination.ui.widget.GameProgressBar
import com.tornetra.animal_elimination.ui.widget.StartView
import com.tornetra.animal_elimination.utils.ActivityHelper
import com.tornetra.animal_elimination.utils.ChannelHelper
import com.tornetra.animal_elimination.utils.DebugConfig
import com.tornetra.animal_elimination.utils.DeviceUtils
import com.tornetra.animal_elimination.utils.DownloadNotifier
import com.tornetra.animal_elimination.utils.FileUtils
import com.tornetra.animal_elimination.utils.HmsAvailability
import com.tornetra.animal_elimination.utils.PermissionDeniedCallback
import com.tornetra.animal_elimination.utils.PermissionRequest
import com.tornetra.animal_elimination.utils.PreferenceHelper
import com.tornetra.animal_elimination.utils.RandomHelper
import unnamed.ServiceUtils
import java.lang.ref.WeakReference
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.Consumer
import unnamed.HttpCallback
import unnamed.Logger

class MainGameActivity : BaseActivity(), View.OnLongClickListener, StartView.FinishCallback {

    /**
     * Tips rotate every 2000 ms: the first tip message is sent after this delay, and
     * CallbackHandler re-sends it with the same 2000 ms.
     */
    private val TIME_LOAD_UPDATE_TIPS: Long = 2000L  // 加载更新游戏加载中时间间隔
    /**
     * If the progress panel is still visible 30000 ms after setupGameProgress, it is hidden and
     * the handler is cleared, whatever state the game is in.
     */
    private val TIME_LOAD_GAME_TIMEOUT: Long = 30000L // 游戏加载超时时间
    /**
     * CallbackHandler repeats the literal values 1 and 2 to loop these two messages, so changing
     * the numbers here alone breaks the loops.
     */
    private val MSG_LOAD_UPDATE_TIPS = 1  // 更新加载中信息
    private val MSG_LOAD_PROGRESS = 2     // 更新加载进度
    private val MSG_LOAD_FINISH = 3       // 加载完成
    private val MSG_SHOW_NOTIFICATION = 4 // 显示通知

    /**
     * Holds only the delayed first-launch setDeviceInfo post, so clearing it cancels that one send
     * without touching mHandler.
     */
    private val mDeviceInfoHandler = Handler()
    private var mUpdateDialog: UpdateDialog? = null

    /**
     * Starts true, so the store page is shown whenever the device-info or filter request fails and
     * never sets it. For example, setDeviceInfo fails, setupStartPage(false) runs, showPage still
     * sees true and calls showAuditPage.
     */
    private var mIsStoreCheckHide = true
    private var mIsFirstInto = true // 是否首次进入
    private var mGameLoaded = false
    /**
     * Stays true until the first onResume, so a replay asked for before then is deferred through
     * mNeedToReplayGameMusic.
     */
    private var mIsPaused: Boolean = true
    private var mIsExitGame = false // 是否退出游戏页面
    private var mIsBackFromIdiomAnswer = false // 是否从答题返回
    private var mIsGameMusicPlaying = false // 游戏音乐是否正在播放
    private var mNeedToReplayGameMusic = false // 是否需要重新播放游戏音乐
    /**
     * Set only by finishStartView; replayGameMusic does nothing until it is true, so music never
     * starts while the start view is up.
     */
    private var mIsStartViewFinish = false
    private var mJustShowStart = false
    private var mIsDeviceInfoSent = false // setDeviceInfo has run: the start flow is under way

    /**
     * Begins as the local channel; setDeviceInfo replaces it with a non-empty channel from the
     * server before the validity check.
     */
    private var mChannelId: String = ChannelHelper.instance.getChannelId()
    /**
     * Set once the start flow reaches showStartAd; the load-finish message replays music only
     * after that.
     */
    private var mIsReadyForFirstLoad = false
    /**
     * Filled only on the optional-update path and read when the game asks to download; it stays
     * null after a forced update or when no update exists.
     */
    private var mCheckUpdateResponse: CheckUpdateResponse? = null
    /**
     * Time of the last download started from the game; a new request within 2000 ms of it is
     * refused.
     */
    private var mLastDownloadApkTime: Long = 0

    /**
     * Runs on the main thread through mHandler; CallbackHandler calls it first and then decides
     * whether to repeat the message.
     */
    private val mCallback: Handler.Callback = object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_LOAD_UPDATE_TIPS -> {
                    // Picks a random tip from start_tips using RandomHelper with bounds 0 and the
                    // array size; a null resources object or a missing view skips the update.
                    resources?.getStringArray(R.array.start_tips)?.run {
                        findViewById<TextView>(R.id.tv_bottom_tips_1)?.text =
                            this[RandomHelper.instance.nextInt(0, this.size)]
                    }
                }
                MSG_LOAD_PROGRESS -> {
                    // CallbackHandler repeats this message every 1000 ms until a finish message or
                    // the timeout clears the queue.
                    findViewById<GameProgressBar>(R.id.gpb_main).setLoaded()
                }
                MSG_LOAD_FINISH -> {
                    // Marking the game loaded enables back forwarding, notification clicks and the
                    // ad-click flag; debug mode and the update check also wait for this point.
                    mGameLoaded = true
                    findViewById<GameProgressBar>(R.id.gpb_main).setLoaded(true)
                    setupDebugMode()
                    checkUpdate()
                    // Music starts here only on the game page, once the start flow has begun and
                    // when it is not already playing; replayGameMusic adds its own start-view and
                    // pause checks.
                    if (!mIsGameMusicPlaying && !mIsStoreCheckHide && mIsReadyForFirstLoad) {
                        replayGameMusic()
                    }
                }
                MSG_SHOW_NOTIFICATION -> {
                    // The cast holds because handleCocosEvent sends this message only with
                    // JSONObject data.
                    val jsonObject: JSONObject = msg.obj as JSONObject
                    NotificationService.instance.showNotification(this@MainGameActivity, jsonObject)
                }
            }
            return true
        }
    }

    /**
     * Wraps mCallback weakly; mCallback is a field of the activity, so it lives as long as the
     * activity does.
     */
    private val mHandler = CallbackHandler(mCallback)

    override fun getLayoutId(): Int {
        return R.layout.activity_main_game
    }

    override fun beforeContentView() {
        EventBus.getDefault().register(this)
        overridePendingTransition(0, 0) // 去掉Activity切换动画
        hideVirtualButton()
        initDisplayCutout()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Read once per creation; showStartAd writes false, so only the first run that gets that
        // far sees true.
        mIsFirstInto = PreferenceHelper.instance.getBoolean("isFirstInto", true)
        // With this extra the activity only shows the start view, marked as able to finish. It
        // skips device info, push setup and the logout check.
        mJustShowStart = intent.getBooleanExtra("justShowStart", false)
        AnalyticsManager.instance.trackPageView("启动页")


        if (mJustShowStart) {
            findViewById<StartView>(R.id.sv_main_start).markCanFinish(true)
        } else {
            delaySaveDeviceInfo()
            setupPushService()
            checkUserLogout()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Each new intent shows the start view again, and showing it also pauses game music.
        showAd()
        // A notification click is handled after 500 ms and takes effect only if the game has
        // loaded by then; the click is also reported to the game for tracking.
        if (intent?.getBooleanExtra("startFromNotify", false) == true) {
            findViewById<ConstraintLayout>(R.id.cl_main_progress)?.postDelayed({
                clickNotification(intent)
            }, 500)
            EventBus.getDefault().post(CocosEvent(CocosEvent.WHAT_TRACK_START_NOTIFY_CLICK, true))
        }
    }

    override fun onPause() {
        super.onPause()
        // mIsGameMusicPlaying is cleared without telling the game, so the next replayGameMusic
        // call posts a replay again.
        mIsPaused = true
        mIsGameMusicPlaying = false
        findViewById<StartView>(R.id.sv_main_start).onPause()
    }

    override fun onResume() {
        super.onResume()
        mIsPaused = false
        if (mGameLoaded) {
            // Set back to true on every resume after load; WHAT_AD_CLICK sets it to false.
            AppContext.instance.setCanShowStart(true)
        }
        findViewById<StartView>(R.id.sv_main_start).onResume()
        hideVirtualButton()
        // Uses up the flag set by WHAT_TO_NEW_IDIOM_ANSWER, so the game is told only once per
        // return.
        isBackFromIdiomAnswer()
        // Replays music that was deferred while paused; on the store page music is never replayed.
        if (mNeedToReplayGameMusic && !mIsStoreCheckHide) {
            replayGameMusic()
        }
    }

    // Registered in beforeContentView; a closed activity must not go on handling the game's events.
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideVirtualButton()
        }
    }

    override fun onBackPressed() {
        // While the game page is up, back goes to the game on the GL thread, and the game answers
        // with WHAT_BACK to really leave. Before load, or on the store page, back acts normally.
        if (mGameLoaded && !mIsStoreCheckHide) {
            val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
            if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
                Cocos2dxHelper.runOnGLThread { cocos2dxFragment.onGameBackPressed() }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1000 with RESULT_OK closes the activity; every other result goes to
        // UMShareAPI for its login callbacks.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            finish()
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * isSaveDeviceInfoSuccess is false when the device-info or filter request failed, and then no
     * privacy dialog is shown.
     */
    private fun setupStartPage(isSaveDeviceInfoSuccess: Boolean) {
        if (needShowPrivacyAgreementDialog(isSaveDeviceInfoSuccess)) {
            // The first disagree only warns and sets this flag; a second disagree finishes the
            // activity.
            var isDisagree = false
            PrivacyAgreementDialog(
                this,
                { view ->
                    if (isDisagree) {
                        finish()
                    } else {
                        toast("请您同意授权，否则将无法使用${getString(R.string.app_name)}")
                        isDisagree = true
                    }
                    AnalyticsManager.instance.trackClick(
                        "首页",
                        17,
                        "不同意"
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                },
                { view ->
                    showStartAd()
                    AnalyticsManager.instance.trackClick(
                        "首页",
                        17,
                        "同意"
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            ).show()

            // The exposure is tracked when the dialog is shown, before the user makes any choice.
            AnalyticsManager.instance.trackExpose(
                "启动页",
                16
            )
        } else {
            showStartAd()
        }
    }

    private fun showStartAd() {
        // Lets the load-finish message replay music.
        mIsReadyForFirstLoad = true
        // Agreement is recorded once: the flag keeps initDangerSDK and the preference write from
        // running again.
        if (!AppContext.isAgreePolicy) {
            AppContext.isAgreePolicy = true
            AppContext.instance.initDangerSDK()
            PreferenceHelper.instance.putBoolean("isAgreePrivacyAgreement", true)
        }
        // The start view comes first, shown with the store flag as the filter left it; showPage
        // then picks the store page or the game page.
        showAd()
        showPage()
        // Permissions are requested until their preference key exists. The key is written only
        // after a failed request on a test channel, and in that case the start view is marked as
        // able to finish.
        if (!PreferenceHelper.instance.contains(ChannelHelper.instance.getPermissionNeedKey())) {
            requestPermission()
        } else if (ChannelHelper.instance.isTestChannel()) {
            findViewById<StartView>(R.id.sv_main_start).markCanFinish(true)
        }

        // The same delayed notification handling as onNewIntent, here for a launch that came from
        // a notification.
        if (intent.getBooleanExtra("startFromNotify", false)) {
            findViewById<ConstraintLayout>(R.id.cl_main_progress)?.postDelayed({
                clickNotification(intent)
            }, 500)
            EventBus.getDefault().post(CocosEvent(CocosEvent.WHAT_TRACK_START_NOTIFY_CLICK, true))
        }

        if (mIsFirstInto) {
            PreferenceHelper.instance.putBoolean("isFirstInto", false)
        }
    }

    // 加载进度
    private fun setupGameProgress() {
        // Only the game page shows loading progress.
        if (!mIsStoreCheckHide) {
            findViewById<ConstraintLayout>(R.id.cl_main_progress).visibility = View.VISIBLE
            // Clears earlier loops so progress and tips don't run twice if this method is called
            // again.
            mHandler.removeCallbacksAndMessages(null)
            // Progress starts at once and repeats every 1000 ms. Tips start after 2000 ms and
            // repeat every 2000 ms. Both run until MSG_LOAD_FINISH or the timeout clears the
            // queue.
            mHandler.sendEmptyMessage(MSG_LOAD_PROGRESS)
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_UPDATE_TIPS, TIME_LOAD_UPDATE_TIPS)
            // Timeout check: if the game never reports launch, the panel is still visible at 30000
            // ms, so it is hidden and the loops stop. This is posted on the view, so clearing
            // mHandler does not cancel it.
            findViewById<ConstraintLayout>(R.id.cl_main_progress).postDelayed(
                {
                    if (findViewById<ConstraintLayout>(R.id.cl_main_progress) != null) {
                        if (findViewById<ConstraintLayout>(R.id.cl_main_progress).visibility == View.VISIBLE) {
                            findViewById<ConstraintLayout>(R.id.cl_main_progress).visibility =
                                View.GONE
                            mHandler.removeCallbacksAndMessages(null)
                        }
                    }
                }, TIME_LOAD_GAME_TIMEOUT
            )
        }
    }

    // 隐藏底部按钮
    private fun hideVirtualButton() {
        DeviceUtils.instance.hideNavigationBar(this)
        Utils.hideVirtualButton()
    }

    // 是否从答题返回
    private fun isBackFromIdiomAnswer() {
        // Runs only after load; the flag is cleared before posting, so a second resume does not
        // repeat the call.
        if (mGameLoaded && mIsBackFromIdiomAnswer) {
            mIsBackFromIdiomAnswer = false
            val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
            if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
                Cocos2dxHelper.runOnGLThread(BackFromIdiomRunnable(cocos2dxFragment))
            }
        }
    }

    // 延迟保存设备信息
    private fun delaySaveDeviceInfo() {
        // The first launch waits 1000 ms before sending; WHAT_GET_OAID_SUCCESS may cancel that
        // wait and send at once.
        if (mIsFirstInto) {
            mDeviceInfoHandler.removeCallbacksAndMessages(null)
            mDeviceInfoHandler.postDelayed({ setDeviceInfo() }, 1000)
        } else {
            setDeviceInfo()
        }
    }

    // 保存设备信息
    private fun setDeviceInfo() {
        // Set before the request, so an OAID event that arrives later sends through
        // SetDeviceInfoCallback instead of restarting the start flow.
        mIsDeviceInfoSent = true
        HttpManager.instance.postObject(
            "/callshow-account/api/user/setDeviceInfo",
            BaseRequestData(),
            object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
                override fun onSuccess(response: HttpResult<SetDeviceInfoResponse>) {
                    // An empty channel is not stored; the start page then goes on with the local
                    // channel.
                    val channel = response.data.originalChannel ?: ""
                    if (!TextUtils.isEmpty(channel)) {
                        mChannelId = channel
                        PreferenceHelper.instance.putChannel(channel)
                    }
                    // With a valid channel the filter request decides the page; otherwise the
                    // store page is chosen without asking.
                    if (ChannelHelper.instance.isValidChannelId(mChannelId)) {
                        requestCommonFilter()
                    } else {
                        mIsStoreCheckHide = true
                        AppContext.instance.setStoreCheckHide(mIsStoreCheckHide)
                        setupStartPage(true)
                    }
                }
            },
            Consumer {
                // A failed request skips the privacy dialog and still starts the page, with the
                // store flag unchanged.
                setupStartPage(false)
            }
        )
    }

    // 推送服务
    private fun setupPushService() {
        // The push connection is made only where HMS is available; the download notification
        // channel is set up either way.
        if (HmsAvailability.isAvailable()) {
            HMSAgent.connect(this, PushConnectCallback)
        }
        notifyChannel()
    }

    private fun checkUserLogout() {
        SceneAdSdk.checkUserLogout(this)
        // When the offline logout check returns true, XmossSdk is disabled.
        if (SceneAdSdk.checkUserLogoutOffline()) {
            XmossSdk.setXmossEnabled(false)
        }
    }

    private fun needShowPrivacyAgreementDialog(isSaveDeviceInfoSuccess: Boolean): Boolean {
        // For example, a first launch with a valid channel and a successful request gives the
        // dialog; if any of the three is false, the flow goes straight to showStartAd.
        return mIsFirstInto && ChannelHelper.instance.isValidChannelId(mChannelId) && isSaveDeviceInfoSuccess
    }

    // 内容过滤接口
    private fun requestCommonFilter() {
        HttpManager.instance.postObject(
            "/callshow-account/api/common_filter",
            CommonFilterRequest(3),
            object : HttpCallback<HttpResult<CommonFilterResponse>>() {
                override fun onSuccess(response: HttpResult<CommonFilterResponse>) {
                    // The filter's answer decides between the audit page and the game page.
                    mIsStoreCheckHide = response.data.isExamine
                    AppContext.instance.setStoreCheckHide(mIsStoreCheckHide)
                    setupStartPage(true)
                }
            }, Consumer {
                setupStartPage(false)
            }
        )
    }

    // 请求权限
    private fun requestPermission() {
        // Below API 23 permissions are granted at install, so the start view is simply marked as
        // able to finish.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionRequest
                .create(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withRationale(object : PermissionDeniedCallback {
                    // Called when the user must be sent to settings; the start view may still
                    // finish.
                    override fun onDenied(permissions: Array<out String>, activity: Activity) {
                        findViewById<StartView>(R.id.sv_main_start).markCanFinish(true)
                        startAppSettings()
                        toast("缺少必要权限，请在设置中允许")
                    }
                })
                .withResultCallback { isSuccess ->
                    findViewById<StartView>(R.id.sv_main_start).markCanFinish(true)
                    if (!isSuccess) {
                        toast("权限申请失败")
                        if (ChannelHelper.instance.isTestChannel()) {
                            // Only a test channel records the key after a failure, and that stops
                            // showStartAd from asking on later launches.
                            PreferenceHelper.instance.putBoolean(ChannelHelper.instance.getPermissionNeedKey(), true)
                        }
                    } else {
                        // With permissions granted, device info is sent again;
                        // SetDeviceInfoCallback only stores the channel and does not rerun the
                        // start flow.
                        HttpManager.instance.postObject(
                            "/callshow-account/api/user/setDeviceInfo",
                            BaseRequestData(),
                            SetDeviceInfoCallback()
                        )
                    }

                    // If StartView reports it has finished, finishStartView runs now.
                    if (findViewById<StartView>(R.id.sv_main_start).hasFinished()) {
                        finishStartView()
                    }
                }
                .request(this)
        } else {
            findViewById<StartView>(R.id.sv_main_start).markCanFinish(true)
        }
    }

    private fun showPage() {
        if (mIsStoreCheckHide) {
            showAuditPage()
        } else {
            showMainGamePage()
            setupGameProgress()
        }
    }

    // 审核展示页面
    private fun showAuditPage() {
        Logger.info("*** 展示过审页")
        // Hides the progress panel and the game container, then places a new StoreFragment in
        // store_fragment. commitAllowingStateLoss lets the commit go through even after state has
        // been saved.
        findViewById<ConstraintLayout>(R.id.cl_main_progress).visibility = View.GONE
        findViewById<FragmentContainerView>(R.id.fragment_main).visibility =
            View.GONE
        val storeFragment = StoreFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.store_fragment, storeFragment)
            .commitAllowingStateLoss()
    }

    private fun showAd() {
        // Does nothing once the activity is finishing or destroyed, since game events and network
        // callbacks can call this late.
        if (isFinishing || isDestroyed) return
        // Music is paused 100 ms after the start view is shown.
        findViewById<StartView>(R.id.sv_main_start)?.postDelayed({ pauseGameMusic() }, 100)
        findViewById<StartView>(R.id.sv_main_start).visibility = View.VISIBLE
        findViewById<StartView>(R.id.sv_main_start).setFinishStartViewCallback(this)
        // mIsExitGame turns the start view into an exit screen, and finishStartView then finishes
        // the activity.
        findViewById<StartView>(R.id.sv_main_start).show(this, mIsStoreCheckHide, mIsExitGame)
    }

    // 展示游戏主页面
    private fun showMainGamePage() {
        findNavController(com.ddcy.mjba.R.id.fragment_main).navigateUp()
    }

    // 通知点击
    private fun clickNotification(intent: Intent?) {
        if (mGameLoaded) {
            // A missing type reads as -1, matches no case and is ignored. Type 4 runs the same
            // runnable as type 3, and type 0 the same as type 2.
            when (intent?.getIntExtra("notificationType", -1)) {
                2, 0 -> {
                    val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
                    if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
                        Cocos2dxHelper.runOnGLThread(NotificationTypeTwoRunnable(cocos2dxFragment))
                    }
                }
                5 -> {
                    val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
                    if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
                        Cocos2dxHelper.runOnGLThread(NotificationTypeFiveRunnable(cocos2dxFragment))
                    }
                }
                4, 3 -> {
                    val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
                    if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
                        Cocos2dxHelper.runOnGLThread(NotificationTypeThreeRunnable(cocos2dxFragment))
                    }
                }
            }
        }
    }

    // 展示新版本提示
    private fun showNewVersionTips() {
        val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
        if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
            Cocos2dxHelper.runOnGLThread(NewVersionTipsRunnable(cocos2dxFragment))
        }
    }

    private fun checkUpdate() {
        HttpManager.instance.postObject(
            "/callshow-account/api/sys/app/update", BaseRequestData(),
            object : HttpCallback<HttpResult<CheckUpdateResponse>>() {
                override fun onSuccess(response: HttpResult<CheckUpdateResponse>) {
                    val data = response.data
                    // Nothing happens unless the flag is set and the config has a download URL, a
                    // version name and a size.
                    if (data.isUpdateFlag) {
                        if (data.config != null && !TextUtils.isEmpty(data.config.getDownUrl()) &&
                            !TextUtils.isEmpty(data.config.getVersionName()) && !TextUtils.isEmpty(data.config.getSize())
                        ) {
                            // A forced update shows a dialog. The optional path keeps the response
                            // for a later download and tells the game a new version exists.
                            if (data.config.isForceUpdate) {
                                mUpdateDialog = UpdateDialog(
                                    this@MainGameActivity, data.config,
                                    View.OnClickListener { v ->
                                        mUpdateDialog?.closeDialog()
                                        AnalyticsManager.instance.trackClick(
                                            "首页",
                                            17, "关闭"
                                        )
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                                    },
                                    View.OnClickListener { v ->
                                        val intent = Intent(this@MainGameActivity, UpdateApkService::class.java)
                                        intent.putExtra("downloadUrl", data.config.downUrl)
                                        intent.putExtra(
                                            "downloadFilePath",
                                            FileUtils.instance.getFilePath(data.config.versionName)
                                        )
                                        startService(intent)
                                        toast(R.string.toast_download_apk)
                                        AnalyticsManager.instance.trackClick(
                                            "首页",
                                            17, "立即更新"
                                        )
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                                    }
                                )
                                mUpdateDialog?.showDialog()
                                AnalyticsManager.instance.trackExpose(
                                    "首页",
                                    17
                                )
                            } else {
                                // Kept for WHAT_DOWNLOAD_NEW_VERSION_APK, which reads the URL and
                                // version from it.
                                mCheckUpdateResponse = data
                                SPUtils.getInstance().put("newVersionName", data.config.versionName)
                                showNewVersionTips()
                            }
                        }
                    }
                }
            }
        )
    }

    // 全面屏
    private fun initDisplayCutout() {
        // On API 28 and above the window may draw into the short-edge cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            val attributes: WindowManager.LayoutParams = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
    }

    //设置通知通道
    private fun notifyChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    private fun createNotificationChannel() {
        try {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only once; if it already exists, its settings are left as
            // they are.
            if (manager.getNotificationChannel(DownloadNotifier.CHANNEL_ID) == null) {
                val channel =
                    NotificationChannel(DownloadNotifier.CHANNEL_ID, DownloadNotifier.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
                channel.setShowBadge(true)
                channel.description = "点点成语通知"
                channel.enableLights(true)
                channel.lightColor = Color.GREEN
                channel.enableVibration(true)
                channel.setShowBadge(true)
                manager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            // Any failure is printed and no channel is created.
            e.printStackTrace()
        }
    }

    private fun onShake() {
        // Returns when no AppActivity fragment is found.
        val cocos2dxFragment: AppActivity = this.getFragment(AppActivity::class.java) ?: return
        if (cocos2dxFragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { cocos2dxFragment.onShake() }
        }
    }

    // 微信授权
    private fun authWechat() {
        // Without WeChat installed only a toast is shown, and the game gets neither a success call
        // nor a failure call.
        if (!UMShareAPI.get(applicationContext).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            toast(R.string.toast_platform_not_install)
            return
        }
        UMShareAPI.get(applicationContext)
            .getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onStart(platform: SHARE_MEDIA) {}
                override fun onComplete(platform: SHARE_MEDIA, action: Int, map: Map<String, String>) {
                    val uid: String = map["uid"] ?: ""
                    val openid: String = map["openid"] ?: ""
                    val nickname: String = map["name"] ?: ""
                    val gender: String = map["gender"] ?: ""
                    val iconUrl: String = map["iconurl"] ?: ""
                    // Maps the platform's gender text to a code; for example, a missing gender
                    // becomes "" and then "0".
                    val sex = when (gender) {
                        "男" -> "1"
                        "女" -> "2"
                        else -> "0"
                    }
                    requestBindWechat(uid, nickname, openid, sex, iconUrl)
                    // The authorization is deleted once the user info has been read.
                    UMShareAPI.get(applicationContext)
                        .deleteOauth(this@MainGameActivity, SHARE_MEDIA.WEIXIN, null)
                }

                override fun onError(platform: SHARE_MEDIA, action: Int, throwable: Throwable) {
                    toast(getString(R.string.toast_authorization_fail))
                    bindWechatFailed()
                }

                override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                    toast(R.string.toast_authorization_cancel)
                    bindWechatFailed()
                }
            })
    }

    private fun requestBindWechat(uid: String, nickName: String, openId: String, gender: String, headimgurl: String) {
        HttpManager.instance.postObject(
            "/fast-account/api/cashOut/bindWeChat",
            BindWechatRequest(uid, nickName, openId, gender, headimgurl),
            object : HttpCallback<HttpResult<AuthResponse>>() {
                override fun onSuccess(response: HttpResult<AuthResponse>) {
                    // Code 0 means success. A non-zero code with an empty message leads to no call
                    // to the game.
                    if (response.code == 0) {
                        bindWechatSuccess()
                    } else if (!TextUtils.isEmpty(response.message)) {
                        toast(response.message)
                        bindWechatFailed()
                    }
                }
            }, Consumer { t: Throwable ->
                t.printStackTrace()
                // A failed request tells the game that the bind failed.
                Logger.error("get accessToken fail = $t")
                toast(R.string.toast_bind_wechat_fail)
                bindWechatFailed()
            }
        )
    }

    /**
     * 绑定微信成功
     */
    private fun bindWechatSuccess() {
        val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
        if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
            Cocos2dxHelper.runOnGLThread(BindWechatSuccessRunnable(cocos2dxFragment))
        }
    }

    private fun bindWechatFailed() {
        val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
        if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
            Cocos2dxHelper.runOnGLThread(BindWechatFailedRunnable(cocos2dxFragment))
        }
    }

    private fun replayGameMusic() {
        // A replay needs the start view to be finished and music not already playing. Before
        // finishStartView, for example, nothing happens and nothing is deferred.
        if (mIsGameMusicPlaying || !mIsStartViewFinish) {
            return
        }
        // While paused, the replay is deferred to onResume.
        if (mIsPaused) {
            mNeedToReplayGameMusic = true
        } else {
            mNeedToReplayGameMusic = false
            // Marked as playing before the runnable is posted, even when no fragment is found.
            mIsGameMusicPlaying = true
            val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
            if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
                Cocos2dxHelper.runOnGLThread(ReplayMusicRunnable(cocos2dxFragment))
            }
        }
    }

    private fun pauseGameMusic() {
        // Only pauses music that this activity believes is playing.
        if (!mIsGameMusicPlaying) {
            return
        }
        this.mIsGameMusicPlaying = false
        val cocos2dxFragment: AppActivity? = this.getFragment(AppActivity::class.java)
        if (cocos2dxFragment != null && cocos2dxFragment.isAdded) {
            Cocos2dxHelper.runOnGLThread(PauseMusicRunnable(cocos2dxFragment))
        }
    }

    /**
     * Delivered on the main thread, so each runOnUiThread block below runs at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCocosEvent(e: CocosEvent?) {
        if (e == null) {
            return
        }
        when (e.what) {
            // 游戏加载完成
            CocosEvent.WHAT_FINISH_LAUNCH -> {
                // Loading finishes through the handler, and the progress panel is hidden 1000 ms
                // later.
                mHandler.sendEmptyMessage(MSG_LOAD_FINISH)
                this.runOnUiThread {
                    findViewById<ConstraintLayout>(R.id.cl_main_progress)?.postDelayed({
                        findViewById<ConstraintLayout>(R.id.cl_main_progress).visibility = View.GONE
                    }, 1000)
                }
            }
            // 退出游戏
            CocosEvent.WHAT_EXIT_GAME -> {
                // The start view, shown as an exit screen, finishes the activity when it
                // completes.
                mIsExitGame = true
                this.runOnUiThread {
                    showAd()
                }
            }
            // 绑定微信
            CocosEvent.WHAT_AUTH_WECHAT -> {
                authWechat()
            }
            // 恢复游戏音乐
            CocosEvent.WHAT_GAME_RESUME -> {
                replayGameMusic()
            }
            // 显示通知
            CocosEvent.WHAT_SHOW_NOTIFY -> {
                // Only JSONObject data is passed on, because the handler casts it.
                if (e.data != null && e.data is JSONObject) {
                    val message = Message()
                    message.what = MSG_SHOW_NOTIFICATION
                    message.obj = e.data
                    mHandler.sendMessage(message)
                }
            }
            // 去答题
            CocosEvent.WHAT_TO_NEW_IDIOM_ANSWER -> {
                // Clears the activities above and marks the return, so that onResume tells the
                // game once.
                ActivityHelper.instance.clearTopActivities()
                mIsBackFromIdiomAnswer = true
            }
            CocosEvent.WHAT_AD_CLICK -> {
                if (mGameLoaded) {
                    AppContext.instance.setCanShowStart(false)
                }
            }
            // 打开客服页
            CocosEvent.WHAT_SHOW_CUSTOMER_SERVICE -> {
                this.runOnUiThread {
                    startActivity(Intent(this@MainGameActivity, CustomerServiceActivity::class.java))
                }
            }
            // 下载新版本安装包
            CocosEvent.WHAT_DOWNLOAD_NEW_VERSION_APK -> {
                // Refused within 2000 ms of the last start or while UpdateApkService is running.
                // For example, a second event 1500 ms after the first only shows a toast.
                if ((System.currentTimeMillis() - mLastDownloadApkTime) < 2000 || ServiceUtils.instance.isServiceRunning(this, UpdateApkService::class.java.simpleName)) {
                    toast(R.string.toast_download_new_version_apk_repeated)
                } else if (mCheckUpdateResponse != null && mCheckUpdateResponse?.config != null
                    && !TextUtils.isEmpty(mCheckUpdateResponse?.config?.getDownUrl())
                    && !TextUtils.isEmpty(mCheckUpdateResponse?.config?.getVersionName())
                ) {
                    // Only a stored optional-update response with a URL and a version is used;
                    // with none stored the event does nothing.
                    val downloadUrl: String? = mCheckUpdateResponse!!.config!!.getDownUrl()
                    val versionName = mCheckUpdateResponse!!.config!!.getVersionName()
                    // The timestamp is set before the service starts, so a quick repeat is refused
                    // at once.
                    mLastDownloadApkTime = System.currentTimeMillis()
                    this.runOnUiThread {
                        val intent = Intent(this@MainGameActivity, UpdateApkService::class.java)
                        intent.putExtra("downloadUrl", downloadUrl)
                        intent.putExtra("downloadFilePath", FileUtils.instance.getFilePath(versionName))
                        // The reward flag is passed to the service and also saved in preferences.
                        intent.putExtra("hasNewVersionReward", true)
                        startService(intent)
                        SPUtils.getInstance().put("hasNewVersionReward", true)
                        toast(R.string.toast_download_apk)
                    }
                }
            }
            // 重新保存设备信息
            CocosEvent.WHAT_GET_OAID_SUCCESS -> {
                // Before the first send, drops any delayed first-launch send so device info goes
                // out once, right now. Once the start flow runs, the info is only saved again.
                if (mIsDeviceInfoSent) {
                    HttpManager.instance.postObject(
                        "/callshow-account/api/user/setDeviceInfo",
                        BaseRequestData(),
                        SetDeviceInfoCallback()
                    )
                } else {
                    mDeviceInfoHandler.removeCallbacksAndMessages(null)
                    setDeviceInfo()
                }
            }
            // 打开注销页
            CocosEvent.WHAT_CANCEL_ACCOUNT -> {
                this.runOnUiThread {
                    SceneAdSdk.openLogoutPage(this)
                }
            }
            CocosEvent.WHAT_SHAKE -> {
                onShake()
            }
            // 隐私政策
            CocosEvent.WHAT_SHOW_PRIVACY_POLICY -> {
                this.runOnUiThread {
                    PrivacyAgreementActivity.start(this, UrlConfig.instance.policyUrl, "隐私政策")
                }
            }
            // 用户服务协议
            CocosEvent.WHAT_SHOW_USER_PROTOCOL -> {
                this.runOnUiThread {
                    PrivacyAgreementActivity.start(this, UrlConfig.instance.agreementUrl, "用户服务协议")
                }
            }
            // The game asks for a real back
            CocosEvent.WHAT_BACK -> {
                this.runOnUiThread {
                    // Calls the base back directly, skipping this activity's override, which would
                    // send back to the game again.
                    super.onBackPressed()
                }
            }
            // 隐藏启动页
            CocosEvent.STORE_FINISH -> {
                // Hides only the start view, without the checks in finishStartView.
                findViewById<StartView>(R.id.sv_main_start).visibility = View.GONE
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Only the debug label opens DMDialog, but every long click is reported as consumed.
        if (v?.id == R.id.tv_debug_mode) {
            DMDialog(this, View.OnClickListener { view: View? ->
                startActivity(Intent(this, XmossDemoActivity::class.java))
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }, DebugModeClickListener(v)).show()
        }
        return true
    }

    override fun finishStartView() {
        // Set before the checks so that replayGameMusic can pass its guard.
        mIsStartViewFinish = true
        // If the game has already loaded, the progress panel is hidden and music replays after 100
        // ms; otherwise the game page is shown while loading goes on.
        if (mGameLoaded && !mIsGameMusicPlaying) {
            findViewById<ConstraintLayout>(R.id.cl_main_progress).visibility = View.GONE
            findViewById<StartView>(R.id.sv_main_start)?.postDelayed({ replayGameMusic() }, 100)
        } else {
            showMainGamePage()
        }
        findViewById<StartView>(R.id.sv_main_start)?.let {
            // Once the game has asked to exit, the end of the start view closes the activity
            // instead of hiding the view.
            if (mIsExitGame) {
                finish()
            } else {
                it.visibility = View.GONE
            }
        }
    }

    // Debug builds show the debug-mode label, whose long click opens DMDialog.
    private fun setupDebugMode() {
        if (DebugConfig.instance.isDebug()) {
            findViewById<TextView>(R.id.tv_debug_mode)?.run {
                visibility = View.VISIBLE
                setOnLongClickListener(this@MainGameActivity)
            }
        }
    }


    // 点点成语回调转弱引用，避免内存泄漏
    private class CallbackHandler : Handler {

        /**
         * If the callback has been collected, messages are dropped and both loops stop.
         */
        private val callbackRef: WeakReference<Callback>

        constructor(callback: Callback) : super() {
            callbackRef = WeakReference(callback)
        }

        override fun handleMessage(msg: Message?) {
            if (msg == null) {
                return
            }
            callbackRef.get()?.let { callback ->
                callback.handleMessage(msg)
                // After the callback runs, message 1 repeats every 2000 ms and message 2 every
                // 1000 ms. Any other message, such as load finish, removes all pending messages
                // and ends both loops.
                when (msg.what) {
                    1 -> {
                        sendEmptyMessageDelayed(msg.what, 2000)
                    }
                    2 -> {
                        sendEmptyMessageDelayed(msg.what, 1000)
                    }
                    else -> {
                        removeCallbacksAndMessages(null)
                    }
                }
            }
        }
    }
}
