/*
 * Implements the methods the Cocos JavaScript side calls through the bridge. Each method receives
 * the JS arguments as a JSONObject and then returns a value directly, answers later through a
 * CocosCompletionHandler, or posts a CocosEvent on the default EventBus for other components to
 * handle. The three ad helpers are created lazily on the first load call and kept in fields for
 * later show and hide calls. They send each ad status string back to the bridge page through
 * callLoadAdView or callLoadSdkAd. destroy lets the base class clean up and then passes destroy on
 * to whichever helpers were created.
 */
package org.cocos2dx.javascript.bridge_interface;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.obraren.sceneadsdk.coin.data.UserInfoBean;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.net.AdHeadHelper;
import com.obraren.sceneadsdk.net.ResponseListener;
import com.obraren.sceneadsdk.util.device.Machine;
import com.tornetra.animal_elimination.utils.DownloadNotifier;
import com.tornetra.base.qmui.DisplayHelper;
import com.tornetra.base.widget.AdTipsView;

import org.cocos2dx.event.CocosEvent;
import org.cocos2dx.feed_display_support.BannerAdDisplaySupport;
import org.cocos2dx.feed_display_support.FeedAdDisplaySupport;
import org.cocos2dx.feed_display_support.IFeedAdCallBack;
import org.cocos2dx.feed_display_support.VideoAdSupport;
import org.cocos2dx.javascript.bridge.CocosCompletionHandler;
import org.cocos2dx.javascript.bridge.ICocosBridgeView;
import org.cocos2dx.javascript.utils.LogRecordUtils;
import org.cocos2dx.javascript.utils.NotchUtil;
import org.cocos2dx.javascript.utils.shake.ShakeManager;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserInfoController;
import unnamed.StatisticsHelper;
import unnamed.MainThreadRunner;
import unnamed.CompatToast;

/**
 * description: Cocos 接口定义实现类
 */
public class CocosInterfaceImpl extends BaseCocosInterface {

    /**
     * Feed, banner and video helpers are null until their first load call. Show and hide calls
     * made before that return at once, and destroy skips the helpers that are still null.
     */
    private FeedAdDisplaySupport mFeedAdDisplaySupport;
    private BannerAdDisplaySupport mBannerAdDisplaySupport;

    private VideoAdSupport mVideoAdSupport;


    public CocosInterfaceImpl(ICocosBridgeView cocosBridgeView) {
        super(cocosBridgeView);
    }

    /**
     * 接口定义使用：参数 jsonObject 是 js 侧的数据参数。
     * 如果有需要异步返回的数据，请使用 CocosCompletionHandler complete() 方法.
     */

    /**********************公共接口模块**************************/
    public String getPrdid(JSONObject jsonObject) {
        return SceneAdSdk.getPrdid();
    }

    public String getDeviceid(JSONObject jsonObject) {
        return SceneAdSdk.getDeviceId(getApplication());
    }

    public String createRequestHeaderStr(JSONObject jsonObject) {
        return SceneAdSdk.createRequestHeaderStr(getApplication());
    }

    public String getPhead(JSONObject jsonObject) {
        return SceneAdSdk.getRequestHeader().toString();
    }

    public String getAdheadString(JSONObject jsonObject) {
        return AdHeadHelper.buildAdHead(getApplication()).toString();
    }

    /**
     * A null argument gives an empty string; otherwise only the "data" string is signed, and a
     * missing key is passed on as an empty string.
     */
    public String signRequestBody(JSONObject jsonObject) {
        if (jsonObject == null) return "";
        return SceneAdSdk.signRequestBody(jsonObject.optString("data"));
    }

    /**********************SDK广告 模块**************************/

    /**
     * 信息流广告 广告sdk接口实现
     */
    public void loadAdView(final JSONObject jsonObject) {
        // The bridge page must exist because it supplies the container the feed ad is drawn into.
        if (jsonObject == null || getBridgePage() == null) {
            return;
        }
        // Built once, so the container and activity captured on the first load are used for every
        // later position.
        if (mFeedAdDisplaySupport == null) {
            mFeedAdDisplaySupport = new FeedAdDisplaySupport(getBridgePage().getFeedAdContainer(), getActivity());
        }
        try {
            mFeedAdDisplaySupport.loadAdView(jsonObject, new IFeedAdCallBack() {
                @Override
                public void call(String adLoadStatus) {
                    if (SceneAdSdk.isDebug()) {
                        Log.i("CocosBridgeHandle", "loadAdView " + adLoadStatus);
                    }
                    // The page is fetched again when the status arrives, because loading is
                    // asynchronous and the page may be gone by then.
                    ICocosBridgeView cocosBridgePage = getBridgePage();
                    if (cocosBridgePage != null) {
                        cocosBridgePage.callLoadAdView(adLoadStatus);
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * 信息流广告 广告sdk接口实现
     */
    public void showAdView(final JSONObject jsonObject) {
        if (mFeedAdDisplaySupport == null || jsonObject == null) {
            return;
        }

        try {
            mFeedAdDisplaySupport.showAdView(jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * 信息流广告 广告sdk接口实现
     */
    public void hideAdView(final JSONObject jsonObject) {
        if (mFeedAdDisplaySupport == null || jsonObject == null) {
            return;
        }
        try {
            mFeedAdDisplaySupport.hideAdView(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * banner广告 广告sdk接口实现
     */
    public void loadBannerAdView(final JSONObject jsonObject) {
        // Banner ads share the feed container and report through the same callLoadAdView as feed
        // ads, but use their own helper instance.
        if (jsonObject == null || getBridgePage() == null) {
            return;
        }
        if (mBannerAdDisplaySupport == null) {
            mBannerAdDisplaySupport = new BannerAdDisplaySupport(getBridgePage().getFeedAdContainer(), getActivity());
        }
        try {
            mBannerAdDisplaySupport.loadAdView(jsonObject, new IFeedAdCallBack() {
                @Override
                public void call(String adLoadStatus) {
                    if (SceneAdSdk.isDebug()) {
                        Log.i("CocosBridgeHandle", "loadAdView " + adLoadStatus);
                    }
                    ICocosBridgeView cocosBridgePage = getBridgePage();
                    if (cocosBridgePage != null) {
                        cocosBridgePage.callLoadAdView(adLoadStatus);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * banner广告 广告sdk接口实现
     */
    public void showBannerAdView(final JSONObject jsonObject) {
        if (mBannerAdDisplaySupport == null || jsonObject == null) {
            return;
        }

        try {
            mBannerAdDisplaySupport.showAdView(jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * banner广告 广告sdk接口实现
     */
    public void hideBannerAdView(final JSONObject jsonObject) {
        if (mBannerAdDisplaySupport == null || jsonObject == null) {
            return;
        }
        try {
            mBannerAdDisplaySupport.hideAdView(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 新版广告sdk，全屏、插屏广告
     *
     */
    public void loadAdSdk(final JSONObject jsonObject) {

        // Unlike the feed loaders, this needs only the activity, because VideoAdSupport shows
        // full-screen ads and needs no container.
        if (getActivity() == null || jsonObject == null) {
            return;
        }

        if (mVideoAdSupport == null) {
            mVideoAdSupport = new VideoAdSupport(getActivity());
        }

        try {
            mVideoAdSupport.loadAdSdk(jsonObject, new IFeedAdCallBack() {
                @Override
                public void call(String adLoadStatus) {
                    if (SceneAdSdk.isDebug()) {
                        Log.i("CocosBridgeHandle", "loadAdSdk " + adLoadStatus);
                    }
                    ICocosBridgeView cocosBridgePage = getBridgePage();
                    if (cocosBridgePage != null) {
                        // Video statuses go to callLoadSdkAd as JSON strings carrying position, a
                        // status from 1 to 9 as defined in VideoAdSupport, and ecpm once loaded.
                        cocosBridgePage.callLoadSdkAd(adLoadStatus);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 新版广告sdk，全屏、插屏广告
     */
    public void showAd(final JSONObject jsonObject) {
        if (mVideoAdSupport == null || jsonObject == null) {
            return;
        }
        try {
            // The ad is requested first; the tip below depends only on the request fields and not
            // on whether the ad was actually shown.
            mVideoAdSupport.showAd(jsonObject);

            // Example: {"position":"p","showAdTips":true,"status":4} puts the default tip text on
            // top after 1 s. The same request with status 3, showAdTips false or an empty adTips
            // shows no tip.
            boolean showAdTips = jsonObject.optBoolean("showAdTips", false);
            int status = jsonObject.optInt("status", 0);
            String adTips = jsonObject.optString("adTips", "观看完整视频领取奖励");

            // status 为 4 时，延时 1 秒在顶部页面展示广告提示
            if (showAdTips && !TextUtils.isEmpty(adTips) && status == 4) {
                MainThreadRunner.runInUiThreadDelayed(() -> {

                    // The delayed task looks up whatever activity is on top after 1 s, which may
                    // be the ad's own screen, and gives up if it has no window or is closing.
                    Activity activity = ActivityUtils.getTopActivity();
                    if (activity == null || activity.getWindow() == null
                            || activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    ViewGroup contentView = ActivityUtils.getTopActivity().getWindow().findViewById(android.R.id.content);
                    AdTipsView adTipsView = new AdTipsView(ActivityUtils.getTopActivity().getApplicationContext());
                    adTipsView.setContent(adTips);
                    // The tip view is added to the content root at wrap-content size, and the
                    // analytics event is sent only after the view was added.
                    contentView.addView(adTipsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    SensorsDataAPI.sharedInstance().track("ad_tips_show", new JSONObject());
                }, 1000);
            }
        } catch (JSONException e) {
        }
    }


    /**********************游戏常规模块**************************/

    /**
     * 重新获取token
     */
    public void retryToken(JSONObject jsonObject) {
        //检测网络
        String type = "retryToken";
        // The outcome is sent through EventBus: WHAT_RETRY_TOKEN with "retryToken" when online,
        // otherwise WHAT_RETRY_TOKEN_FAILD with "retryTokenFaild".
        if (NetworkUtils.isConnected()) {
            EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_RETRY_TOKEN, type));
        } else {
            EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_RETRY_TOKEN_FAILD, type + "Faild"));
        }
    }

    /**
     * 设置手机震动
     *
     * @param jsonObject time：震动时长（毫秒）
     */
    public void setVibrator(JSONObject jsonObject) {
        Activity activity = getActivity();
        if (jsonObject == null || activity == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern {0, time} starts at once and vibrates for time milliseconds, and -1 means
        // the pattern does not repeat; a missing "time" gives 0.
        vibrator.vibrate(new long[]{0, jsonObject.optInt("time")}, -1);
    }

    /**
     * 获取服务器测试环境标识
     */
    public boolean isTestServer(JSONObject jsonObject) {
        return SceneAdSdk.isTest();
    }

    /**
     * 游戏数据打点
     */
    public void doStatistics(JSONObject jsonObject, String serviceAction, String callbackID) {
        if (jsonObject == null) {
            return;
        }
        // Only eventName and the content object are forwarded; if "content" is absent or not an
        // object, null is passed as the content.
        StatisticsHelper.getInstance(getApplication()).doStatistics(jsonObject.optString("eventName"),
                jsonObject.optJSONObject("content"));
    }

    /**
     * 获取刘海屏的高度
     */
    public int getLiuHaiHeight(JSONObject jsonObject) {
        return NotchUtil.sNotchHeight(getActivity());
    }

    /**
     * 获取网络状态
     */
    public String getNetworkState(JSONObject jsonObject) {
        return Machine.buildNetworkState(getApplication());
    }

    /**********************特殊技能模块**************************/

    /**
     * 打开 SceneAdSdk 页面
     */
    public void launchSceneSdkPage(JSONObject jsonObject) {
        Activity activity = getActivity();
        if (activity != null) {
            // The whole argument object is passed to the SDK page as a string, so the JS side
            // decides its fields.
            SceneAdSdk.launch(activity, jsonObject.toString());
        }
    }

    /**
     * 调用微信授权
     */
    public void authWechat(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_AUTH_WECHAT, "authWechat"));
    }

    /**
     * Cocos 启动完毕
     */
    public void finishCocosLaunch(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_FINISH_LAUNCH, "finish"));
    }

    public void toast(JSONObject jsonObject) {
        if (jsonObject == null) return;

        ICocosBridgeView cocosBridgePage = getBridgePage();
        if (cocosBridgePage != null) {
            // The toast is posted through the page's UI thread because bridge calls may arrive on
            // another thread; nothing is shown if the page is gone.
            cocosBridgePage.runOnUiThread((() -> {
                try {
                    CompatToast
                            .makeText(getApplication(), jsonObject.optString("text"), 0)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
        }
    }

    /**
     * 游戏使用的log，交给 LogRecordUtils 记录
     **/
    public void recordLog(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // Logging runs on a background thread so that the record call does not block the bridge;
        // missing tag or content become empty strings.
        MainThreadRunner.runInBackground(() -> LogRecordUtils.record(getApplication(), jsonObject.optString("tag"), jsonObject.optString("content")));
    }

    /**
     * 是否是debug模式
     **/
    public boolean isDebug(JSONObject jsonObject) {
        return SceneAdSdk.isDebug();
    }

    /**
     * 是否在cocos activity resume & pause回调，传递给engine
     */
    public void enableOnResumeOnPause(JSONObject jsonObject) {
        if (jsonObject == null || getBridgePage() == null) {
            return;
        }
        // Missing "enable" counts as false, which turns forwarding of resume and pause off.
        boolean enable = jsonObject.optBoolean("enable", false);
        getBridgePage().enableOnResumeOnPause(enable);
    }

    /**
     * 到新成语答题页面
     **/
    public void toNewIdiomAnswer(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_TO_NEW_IDIOM_ANSWER));
    }

    /**
     * 退出游戏
     **/
    public void exitGame(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_EXIT_GAME));
    }

    /**
     * 通知配置
     **/
    public void notifyConfig(JSONObject jsonObject) {
        // The whole argument object travels inside the event, so the receiver reads the
        // notification settings from it.
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_NOTIFY, jsonObject));
    }


    /**********************客服接口模块**************************/

    /**
     * 展示客服入口
     */
    public void showCustomerService(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_CUSTOMER_SERVICE));
    }

    /**********************活动页面接口模块**************************/

    /**
     * 展示渠道隐私政策页
     */
    public void showPrivacyPolicy(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_PRIVACY_POLICY));
    }

    /**
     * 展示渠道用户协议页
     */
    public void showUserProtocol(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHOW_USER_PROTOCOL));
    }

    /**
     * 检查通知是否开启
     */
    public boolean isNotificationEnabled(JSONObject jsonObject) {
        Activity activity = getActivity();
        if (activity != null) {
            // Returns false whenever there is no activity to take a context from.
            return DownloadNotifier.isNotificationEnabled(activity.getApplicationContext());
        }
        return false;
    }

    /**
     * 跳转到设置页
     */
    public void startNotificationSetting(JSONObject jsonObject) {
        Activity activity = getActivity();
        if (activity != null) {
            DownloadNotifier.openNotificationSettings(activity);
        }
    }

    /**
     * 网络连接状态
     */
    public boolean isNetworkConnected(JSONObject jsonObject) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network; otherwise it reports that network's
        // availability, which can differ from the connectivity check used by retryToken.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.isAvailable();
        }
        return false;
    }


    /**
     * 查询用户信息
     */
    public void ReqUserInfo(JSONObject jsonObject, CocosCompletionHandler cocosCompletionHandler) {
        // Answers asynchronously: on success the UserInfoBean is serialized with fastjson and
        // passed to complete, and on failure complete is called with no data and the error message
        // is dropped.
        UserInfoController.getInstance(getApplication()).requestUserInfo(new ResponseListener<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean successData) {
                cocosCompletionHandler.complete(JSON.toJSONString(successData));
            }

            @Override
            public void onFail(String errorMsg) {
                cocosCompletionHandler.complete();
            }
        });
    }

    /**
     * 打点接口
     */
    public void track(JSONObject jsonObject) {
        // Both keys must be present. If "eventName" is not a string or "props" is not a JSON
        // object, the getter throws and nothing is tracked.
        if (!jsonObject.has("eventName") || !jsonObject.has("props")) {
            return;
        }
        try {
            SensorsDataAPI.sharedInstance().track(jsonObject.getString("eventName"),
                    jsonObject.getJSONObject("props"));
        } catch (JSONException e) {
        }
    }

    /**
     * 神策：设置用户属性
     *
     * @param properties
     */
    public void trackUserProperties(JSONObject properties) {
        if (properties != null) {
            // The whole object is set as user profile properties, with each key becoming a
            // property.
            SensorsDataAPI.sharedInstance().profileSet(properties);
        }
    }

    /**
     * 传递给engine是否可以监听onBackPressed，并且拦截返回
     */
    public void enableOnBackpressed(JSONObject jsonObject) {
        // Missing "enable" counts as false, so back presses are not handed to the engine.
        boolean enable = jsonObject.optBoolean("enable", false);
        if (getBridgePage() != null) {
            getBridgePage().enableOnBackPressed(enable);
        }
    }

    /**
     * 系统参数 屏幕宽 dp
     */
    public int getScreenWidth(JSONObject jsonObject) {
        // 屏幕宽度 px
        int width = DisplayHelper.getScreenSize(getActivity().getApplicationContext())[0];
        // Element 0 of the screen size is the width in pixels, converted to dp so that the game
        // lays out in density-independent units.
        return DisplayHelper.pxToDp(getActivity(), width);
    }

    /**
     * 系统参数 屏幕高 dp
     */
    public int getScreenHeight(JSONObject jsonObject) {
        // 屏幕高度 px
        int height = DisplayHelper.getScreenSize(getActivity().getApplicationContext())[1];
        // Element 1 of the screen size is the height in pixels, converted the same way as the
        // width.
        return DisplayHelper.pxToDp(getActivity(), height);
    }

    /**
     * Static and string-based: only the exact string "true" enables shaking, so "TRUE" or "1"
     * disable it. The listener is set, or removed, before the enabled flag is applied, and each
     * shake posts WHAT_SHAKE.
     */
    public static void enableShakeListener(String enable) {
        boolean enabled = false;
        if (enable.equals("true")) enabled = true;
        if (enabled) {
            ShakeManager.setShakeListener(() -> {
                // 摇一摇
                EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_SHAKE));
            });
        } else {
            ShakeManager.unregisterShakeListener();
        }
        ShakeManager.enableShakeListener(enabled);
    }

    /**
     * 更新版本下载APK
     */
    public void downloadNewVersionApk(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_DOWNLOAD_NEW_VERSION_APK, jsonObject));
    }

    /**
     * 获取新版本名称
     */
    public String getNewVersionName(JSONObject jsonObject) {
        // Reads the stored version name that resetNewVersionReward clears.
        return SPUtils.getInstance().getString("newVersionName");
    }

    /**
     * 重置版本名称和领取新版本奖励标记位
     */
    public void resetNewVersionReward(JSONObject jsonObject) {
        // Clears the reward flag and empties the stored name together, so getNewVersionName then
        // returns an empty string.
        SPUtils.getInstance().put("hasNewVersionReward", false);
        SPUtils.getInstance().put("newVersionName", "");
    }

    public void requestAlipayAuth(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_REQUEST_ALIPAY_AUTH));
    }

    public void cancelAccount(JSONObject jsonObject) {
        EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_CANCEL_ACCOUNT));
    }

    @Override
    public void destroy() {
        // The base class is cleaned up first, then each helper that was created. For
        // VideoAdSupport, destroy only sets a flag that stops pending show tasks.
        super.destroy();
        if (mFeedAdDisplaySupport != null) {
            mFeedAdDisplaySupport.destroy();
        }
        if (mBannerAdDisplaySupport != null) {
            mBannerAdDisplaySupport.destroy();
        }
        if (mVideoAdSupport != null) {
            mVideoAdSupport.destroy();
        }
    }

    /**
     * 更新体力值，空实现
     */
    public void updateHealthValue(JSONObject jsonObject) {
    }
}
