// Stand-in for the ad SDK's network callback (com.obraren.sceneadsdk.net.ResponseListener).
package com.obraren.sceneadsdk.net;

public interface ResponseListener<T> {
    void onSuccess(T successData);

    void onFail(String errorMsg);
}
