/*
 * Shows a web page in a WebView under a toolbar, with the URL and title passed as intent extras by
 * the companion's start method; the home arrow closes it.
 */
package com.tornetra.animal_elimination.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.animal_elimination.utils.StatusBarUtils

class PrivacyAgreementActivity : BaseActivity() {
    companion object IntentLauncher {
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"

        /**
         * Other screens call this rather than building the intent themselves, so the extra keys
         * stay private to this class.
         */
        fun start(context: Context, url: String, title: String) {
            val starter = Intent(context, PrivacyAgreementActivity::class.java)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_TITLE, title)
            context.startActivity(starter)
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById(R.id.tb_webview))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val toolbar = findViewById<Toolbar>(R.id.tb_webview)
        // the activity's title: set on the toolbar alone, onPostCreate overwrote it with the app label
        title = intent?.getStringExtra(KEY_TITLE)
        // The cast requires the toolbar's parent to be a LinearLayout; a top margin equal to the
        // status bar height keeps the toolbar below it.
        val params = toolbar.layoutParams as LinearLayout.LayoutParams
        params.topMargin = StatusBarUtils.getStatusBarHeight()
        toolbar.layoutParams = params
        val webview = findViewById<WebView>(R.id.webview)
        val settings = webview.settings
        // Cached content is used whenever present, even if stale, and the network only when
        // nothing is cached.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.javaScriptEnabled = false
        val url = intent?.getStringExtra(KEY_URL)
        webview.loadUrl(url)
        SensorsDataAutoTrackHelper.loadUrl2(webview, url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
        }

        SensorsDataAutoTrackHelper.trackMenuItem(this, item)

        // Returns true for every item, so selections are always treated as handled here.
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_agreement
    }
}
