/*
 * Integer codes naming app-level events, each wrapped in a CocosEvent that carries the code and
 * optional data. The ad display helpers in this document post one with WHAT_AD_CLICK on the
 * default EventBus when an ad is clicked.
 */
package org.cocos2dx.event;

public class CocosEvent extends BaseEvent {

    // 完成初始化
    public static final int WHAT_FINISH_LAUNCH = 1;
    // 退出游戏
    public static final int WHAT_EXIT_GAME = 2;

    // 重试登录
    public static final int WHAT_RETRY_TOKEN = 3;

    // 登录重试成功
    public static final int WHAT_RETRY_TOKEN_SUCCESS = 4;

    // 登录重试失败
    public static final int WHAT_RETRY_TOKEN_FAILD = 5;

    // 授权微信
    public static final int WHAT_AUTH_WECHAT = 6;

    // 常驻通知点击的跟踪
    public static final int WHAT_TRACK_START_NOTIFY_CLICK = 7;

    // 显示通知栏
    public static final int WHAT_SHOW_NOTIFY = 8;

    // 跳转到猜成语
    public static final int WHAT_TO_NEW_IDIOM_ANSWER = 9;

    // 广告点击
    public static final int WHAT_AD_CLICK = 10;

    // 显示客服
    public static final int WHAT_SHOW_CUSTOMER_SERVICE = 11;

    // 下载新版本
    public static final int WHAT_DOWNLOAD_NEW_VERSION_APK = 12;

    // 请求获取日历权限
    public static final int WHAT_REQUEST_CALERDAR_PERMISSION = 13;

    // 签到日历
    public static final int WHAT_SIGNIN_CALERDAR = 14;

    // 请求支付宝授权
    public static final int WHAT_REQUEST_ALIPAY_AUTH = 15;

    // 成功获取oaid成功
    public static final int WHAT_GET_OAID_SUCCESS = 16;

    // 注销账号
    public static final int WHAT_CANCEL_ACCOUNT = 17;

    // 摇一摇
    public static final int WHAT_SHAKE = 18;

    // 显示隐私协议
    public static final int WHAT_SHOW_PRIVACY_POLICY = 19;

    // 显示用户协议
    public static final int WHAT_SHOW_USER_PROTOCOL = 20;

    // 返回键退出
    public static final int WHAT_BACK = 21;

    // 游戏本包已经加载完成
    public static final int STORE_FINISH = 22;

    /**
     * Codes 1 to 22 run in sequence and this one sits apart at 901, so a new code must avoid every
     * value already used, including this one.
     */
    public static final int WHAT_GAME_RESUME = 901;//游戏切回前台


    /**
     * The code-only form, used for events with no payload such as the ad-click event.
     */
    public CocosEvent(int what) {
        super(what);
    }

    /**
     * Attaches an arbitrary Object payload to the code; its type is not checked here.
     */
    public CocosEvent(int what, Object data) {
        super(what, data);
    }
}
