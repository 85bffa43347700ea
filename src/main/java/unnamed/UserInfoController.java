package unnamed;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obraren.sceneadsdk.coin.data.UserInfoBean;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.net.ResponseListener;

/**
 * The user's info for the game. There is no account server for it: the user is this device, known to
 * the ad SDK by its device id and product id. Answers on the main thread.
 */
public class UserInfoController {

    private static volatile UserInfoController sInstance;

    private final Application mApplication;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private UserInfoController(Application application) {
        mApplication = application;
    }

    public static UserInfoController getInstance(Application application) {
        if (sInstance == null) {
            synchronized (UserInfoController.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoController(application);
                }
            }
        }
        return sInstance;
    }

    public void requestUserInfo(ResponseListener<UserInfoBean> listener) {
        String deviceId = SceneAdSdk.getDeviceId(mApplication);
        String prdid = SceneAdSdk.getPrdid();
        mMainHandler.post(() -> {
            if (TextUtils.isEmpty(deviceId)) {
                listener.onFail("no device id");
                return;
            }
            JSONObject info = new JSONObject();
            info.put("userId", deviceId);
            info.put("deviceId", deviceId);
            info.put("prdid", prdid);
            // Filled by name, so the bean keeps whichever of these fields it has.
            listener.onSuccess(info.toJavaObject(UserInfoBean.class));
        });
    }
}
