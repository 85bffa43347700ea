/*
 * Logs the result code from the HMS push connection that MainGameActivity starts.
 */
package com.tornetra.animal_elimination.ui.activity

import com.huawei.android.hms.agent.push.handler.GetTokenHandler

import unnamed.Logger

object PushConnectCallback : GetTokenHandler {
    override fun onResult(resultCode: Int) {
        Logger.info("华为推送 connect = $resultCode")
    }
}
