/*
 * Handles repeat device-info uploads sent after permissions are granted or an OAID event. A
 * non-empty original channel from the server is stored, and SceneAdSdk is given ChannelHelper's
 * channel id. A null or empty channel changes nothing.
 */
package com.tornetra.animal_elimination.ui.activity

import android.text.TextUtils

import com.obraren.sceneadsdk.core.SceneAdSdk
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.bean.SetDeviceInfoResponse
import com.tornetra.animal_elimination.utils.ChannelHelper
import com.tornetra.animal_elimination.utils.PreferenceHelper

import unnamed.HttpCallback

class SetDeviceInfoCallback : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
    override fun onSuccess(response: HttpResult<SetDeviceInfoResponse>) {
        val channel = response.data.originalChannel ?: ""
        if (!TextUtils.isEmpty(channel)) {
            PreferenceHelper.instance.putChannel(channel)
            SceneAdSdk.updateActivityChannel(ChannelHelper.instance.getChannelId())
        }
    }
}
