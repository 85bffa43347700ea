/*
 * Shows a web page in a fragment and sends some of its links to native screens. Once the view
 * exists, the WebView is set up for script-enabled, cached content and loads UrlConfig.examineUrl.
 * Its client matches substrings of each navigation target to open the agreement page, the policy
 * page or CustomerServiceActivity, and leaves other URLs to the default handling. Every finished
 * page load queues PostStoreFinishRunnable, which posts STORE_FINISH on EventBus.
 */
package com.tornetra.animal_elimination.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.bytedance.msdk.adapter.util.ThreadHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity
import com.tornetra.animal_elimination.ui.activity.PrivacyAgreementActivity
import com.tornetra.animal_elimination.utils.MainThreadHelper
import kotlinx.android.synthetic.main.fragment_store.*
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus

class StoreFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic webview property is looked up through the fragment's view, so this setup
        // has to run here, after onCreateView has returned the layout. LOAD_CACHE_ELSE_NETWORK
        // serves cached resources even when expired and only goes to the network when nothing is
        // cached.
        webview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webview.settings.setJavaScriptEnabled(true) // 开启JS
        webview.settings.allowFileAccess = true; // 开启本地文件读取
        webview.settings.databaseEnabled = true; // 开启数据库读写
        webview.settings.domStorageEnabled = true; // 开启DOM storage
        webview.settings.setAppCacheEnabled(true); // 开启应用缓存
        webview.settings.setAppCachePath(requireActivity().cacheDir.absolutePath)
        var url = UrlConfig.examineUrl
        webview.loadUrl(url)
        SensorsDataAutoTrackHelper.loadUrl2(webview, url)
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // If request or its url is null, Kotlin's nullable toString yields the text
                // "null". That matches none of the checks below, so it falls through to the
                // default handling.
                val urlString = request?.url.toString()
                // The checks run in order and the first match wins, so a URL containing both
                // "agreement" and "policy" opens only the user agreement. Returning true keeps the
                // WebView from loading the URL itself.
                if (!TextUtils.isEmpty(urlString) && urlString.contains("agreement")) {
                    EventBus.getDefault().post(CocosEvent(CocosEvent.WHAT_SHOW_USER_PROTOCOL))
                    ThreadHelper.runOnUiThread(object : Runnable {
                        override fun run() {
                            // activity is null once the fragment is detached, and then nothing is
                            // opened.
                            activity?.let {
                                PrivacyAgreementActivity.IntentLauncher.start(it, UrlConfig.agreementUrl, "用户服务协议")
                            }
                        }
                    })
                    return true
                }
                if (!TextUtils.isEmpty(urlString) && urlString.contains("policy")) {
                    ThreadHelper.runOnUiThread(object : Runnable {
                        override fun run() {
                            activity?.let {
                                PrivacyAgreementActivity.IntentLauncher.start(it, UrlConfig.policyUrl, "隐私政策")
                            }
                        }
                    })
                    return true
                }
                if (!TextUtils.isEmpty(urlString) && urlString.contains("feedback")) {
                    ThreadHelper.runOnUiThread(object : Runnable {
                        override fun run() {
                            startActivity(Intent(activity, CustomerServiceActivity::class.java))
                        }
                    })
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(webView: WebView?, s: String?) {
                // This runs for every page load that finishes, so each load queues its own
                // STORE_FINISH post through MainThreadHelper.runDelayed with a delay of 3000.
                MainThreadHelper.runDelayed(PostStoreFinishRunnable, 3000)
            }
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * This override and the two below call super first, then report the fragment's visibility to
     * SensorsDataAutoTrackHelper.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
