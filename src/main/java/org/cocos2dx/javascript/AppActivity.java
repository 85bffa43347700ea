package org.cocos2dx.javascript;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.cocos2dx.R;
import org.cocos2dx.javascript.bridge.ICocosBridgeView;
import org.cocos2dx.javascript.bridge_interface.CocosInterfaceImpl;
import org.cocos2dx.javascript.utils.shake.ShakeManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * The game page: the engine's game view with the feed ad container over it, and the app's half of
 * the bridge (CocosInterfaceImpl takes the game's calls; the methods here tell the game things by
 * calling its functions on window.AppBridge).
 */
public class AppActivity extends Fragment implements ICocosBridgeView {

    private CocosInterfaceImpl mCocosInterface;
    private ViewGroup mFeedAdContainer;
    private volatile boolean mEnableOnResumeOnPause;
    private volatile boolean mEnableOnBackPressed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCocosInterface = new CocosInterfaceImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        mFeedAdContainer = view.findViewById(R.id.fl_feed_ad_container);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ShakeManager.start(requireContext());
        if (mEnableOnResumeOnPause) {
            Cocos2dxHelper.runOnGLThread(() -> evalGameCall("onResume"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ShakeManager.stop();
        if (mEnableOnResumeOnPause) {
            Cocos2dxHelper.runOnGLThread(() -> evalGameCall("onPause"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCocosInterface.destroy();
    }

    /**
     * On the GL thread. Back goes to the game only once the game has asked for it.
     */
    public void onGameBackPressed() {
        if (mEnableOnBackPressed) {
            evalGameCall("onBackPressed");
        }
    }

    /**
     * On the GL thread.
     */
    public void onShake() {
        evalGameCall("onShake");
    }

    /**
     * Calls the game's function with no argument; on the GL thread.
     */
    public void evalGameCall(String function) {
        Cocos2dxJavascriptJavaBridge.evalString("window.AppBridge." + function + "();");
    }

    /**
     * Calls the game's function with one string argument; on the GL thread.
     */
    public void evalGameCall(String function, String argument) {
        Cocos2dxJavascriptJavaBridge.evalString("window.AppBridge." + function + "(" + JSONObject.quote(argument) + ");");
    }

    @Override
    public ViewGroup getFeedAdContainer() {
        return mFeedAdContainer;
    }

    @Override
    public void callLoadAdView(String adLoadStatus) {
        Cocos2dxHelper.runOnGLThread(() -> evalGameCall("callLoadAdView", adLoadStatus));
    }

    @Override
    public void callLoadSdkAd(String adLoadStatus) {
        Cocos2dxHelper.runOnGLThread(() -> evalGameCall("callLoadSdkAd", adLoadStatus));
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    @Override
    public void enableOnResumeOnPause(boolean enable) {
        mEnableOnResumeOnPause = enable;
    }

    @Override
    public void enableOnBackPressed(boolean enable) {
        mEnableOnBackPressed = enable;
    }
}
