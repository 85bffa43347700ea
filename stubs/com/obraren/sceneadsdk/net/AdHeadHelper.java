// Stand-in for the ad SDK's ad request header (com.obraren.sceneadsdk.net.AdHeadHelper): the
// SDK's request header plus the device and network fields an ad request carries.
package com.obraren.sceneadsdk.net;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.util.device.Machine;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHeadHelper {

    public static JSONObject buildAdHead(Context context) {
        JSONObject head;
        try {
            head = new JSONObject(SceneAdSdk.createRequestHeaderStr(context));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            head.put("net", Machine.buildNetworkState(context));
            head.put("brand", Build.BRAND);
            head.put("model", Build.MODEL);
            head.put("sysVersion", Build.VERSION.RELEASE);
            head.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        } catch (JSONException e) {
            head = new JSONObject();
        }
        return head;
    }
}
