// Stand-in for Huawei HMSAgent's GetTokenHandler: receives the result code of a connect/token request.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
