/*
 * Follows the app's start from launch to either the game page or the store page, with the stub
 * backend deciding the audit, channel and network outcomes. On a first launch the privacy dialog
 * appears, and agreeing in it runs the full SDK init and then the splash. The tests read state
 * through views, ShadowDialog, ShadowToast, started intents and private fields reached by
 * reflection, and they move time with advance. assertPrivacyPage in the companion is shared with
 * MainGameEventsTest, which imports it.
 */
package com.tornetra.animal_elimination

import android.Manifest.permission.READ_PHONE_STATE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obraren.sceneadsdk.core.AdWorker
import com.obraren.sceneadsdk.core.IAdListener
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.PrivacyAgreementActivity
import com.tornetra.animal_elimination.ui.dialog.PrivacyAgreementDialog
import com.tornetra.animal_elimination.ui.fragment.StoreFragment
import com.tornetra.animal_elimination.ui.widget.StartView
import com.tornetra.animal_elimination.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** TransferActivity -> MainGameActivity's start flow against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest : AppFlowTest() {

    /**
     * Launches, moves past the 1 s device-info send, then polls until the privacy dialog shows,
     * and returns the activity together with that dialog.
     */
    private fun firstLaunchDialog(): Pair<MainGameActivity, PrivacyAgreementDialog> {
        val game = launch().get()
        advance(1000) // a first launch sends the device info after 1 s
        until { ShadowDialog.getLatestDialog() is PrivacyAgreementDialog }
        return game to ShadowDialog.getLatestDialog() as PrivacyAgreementDialog
    }

    /**
     * Null until the page adds the store fragment.
     */
    private fun MainGameActivity.storePage() = getFragment(StoreFragment::class.java)

    @Test
    fun privacyDialog_firstDisagreeToasts_secondCloses() {
        val (game, dialog) = firstLaunchDialog()
        // The first disagree only shows a toast; the second finishes the activity, and consent
        // stays false.
        dialog.findViewById<TextView>(R.id.btn_privacy_disagree)!!.performClick()
        assertEquals("请您同意授权，否则将无法使用动物消除", ShadowToast.getTextOfLatestToast())
        assertFalse(game.isFinishing)
        dialog.findViewById<TextView>(R.id.btn_privacy_disagree)!!.performClick()
        assertTrue(game.isFinishing)
        assertFalse(AppContext.isAgreePolicy)
    }

    @Test
    fun agree_initsSdks_storesConsent_splashThenGamePageWithRotatingTips() {
        grantPermissions()
        val (game, dialog) = firstLaunchDialog()
        // The push id is null before agreeing and set after it, so the full init runs from the
        // agree click.
        assertNull(app.getPushId())
        dialog.findViewById<TextView>(R.id.btn_privacy_agree)!!.performClick()
        assertTrue(AppContext.isAgreePolicy)
        assertTrue(PreferenceHelper.getBoolean("isAgreePrivacyAgreement"))
        assertNotNull(app.getPushId()) // push service registered by the full init
        assertTrue(game.shown(R.id.sv_main_start))
        until { game.findViewById<ViewGroup>(R.id.fl_ad_container).childCount == 1 } // the splash ad
        // The loading overlay is already under the splash, and no store page has been added.
        assertTrue(game.shown(R.id.cl_main_progress))
        assertNull(game.storePage())
        // 1600 ms after the ad is placed, the splash is gone.
        advance(1600)
        assertFalse(game.shown(R.id.sv_main_start))
        val tips = game.resources.getStringArray(R.array.start_tips).toList()
        // Thirteen reads taken 2 s apart: every tip must come from start_tips and at least two
        // distinct tips must show, so the text rotates.
        val seen = (1..13).map {
            advance(2000)
            game.findViewById<TextView>(R.id.tv_bottom_tips_1).text.toString()
        }
        assertTrue(seen.toString(), tips.containsAll(seen) && seen.toSet().size > 1)
        advance(30_000)
        assertFalse(game.shown(R.id.cl_main_progress)) // the game never said it loaded
    }

    @Test
    fun auditAnswer_showsStorePage_andSplashEndsOnItsTimeout() {
        // With this channel on the stub's audit list, the launch gets an audit answer and shows
        // the store page in place of the game.
        backend.auditChannels += "3470001"
        notFirstLaunch()
        grantPermissions()
        val game = launch().get()
        until { game.storePage() != null }
        assertFalse(game.shown(R.id.fragment_main))
        assertFalse(game.shown(R.id.cl_main_progress))
        val webView = game.storePage()!!.requireView().findViewById<WebView>(R.id.webview)
        // The store page's WebView loads the examine URL.
        assertEquals(UrlConfig.examineUrl, shadowOf(webView).lastLoadedUrl)
        advance(21_900) // no ad in audit mode: the 20 s timeout, then 2 s
        // At 21.9 s the splash is still up and by 22.1 s it is gone, matching the 20 s timeout
        // plus 2 s.
        assertTrue(game.shown(R.id.sv_main_start))
        advance(200)
        assertFalse(game.shown(R.id.sv_main_start))
    }

    @Test
    fun invalidChannel_staysInAuditMode_withoutDialog() {
        // With this stored channel the launch ends on the store page with no privacy dialog, and
        // the splash is still showing.
        PreferenceHelper.putChannel("3470000")
        val game = launch().get()
        advance(1000)
        until { game.storePage() != null }
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(game.shown(R.id.sv_main_start))
    }

    @Test
    fun failedRequest_runsStartPageWithoutDialog() {
        // With the backend stopped, the launch also falls back to the store page, with no dialog.
        backend.stop()
        val game = launch().get()
        advance(1000)
        until { game.storePage() != null }
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(game.shown(R.id.sv_main_start))
    }

    @Test
    fun emptyOriginalChannel_goesOnWithTheLocalChannel() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        backend.originalChannels["device-1"] = "" // a device the server knows without a channel
        notFirstLaunch()
        grantPermissions()
        val game = launch().get()
        until { game.findViewById<ViewGroup>(R.id.fl_ad_container).childCount == 1 } // the splash ad
        assertNull(game.storePage()) // the manifest's channel is valid and passes the filter
    }

    @Test
    fun failedSplashAd_finishesTwoSecondsLater() {
        notFirstLaunch()
        grantPermissions()
        val game = launch().get()
        val startView = game.findViewById<StartView>(R.id.sv_main_start)
        // Reads the private adWorker field by reflection; polling waits until the splash has set
        // it.
        val worker = StartView::class.java.getDeclaredField("adWorker").apply { isAccessible = true }
        until { worker.get(startView) != null }
        // the ad SDK answers the pending load with a failure
        val ad = worker.get(startView) as AdWorker
        val listener = AdWorker::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(ad) as IAdListener
        ad.destroy()
        listener.onAdFailed("no fill")
        // After the failure, the splash stays up for at least 1.9 s and is gone by 2.1 s.
        advance(1900)
        assertTrue(game.shown(R.id.sv_main_start))
        advance(200)
        assertFalse(game.shown(R.id.sv_main_start))
    }

    @Test
    fun refusedPermissions_toast_andPermanentDenialOpensAppSettings() {
        notFirstLaunch()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true)
        val game = launch().get()
        until { shadowOf(game).lastRequestedPermission != null }
        val asked = shadowOf(game).lastRequestedPermission
        // Both requested permissions are answered as denied; the page shows two toasts and opens
        // its own app-details settings page.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PERMISSION_DENIED })
        assertTrue(ShadowToast.showedToast("缺少必要权限，请在设置中允许"))
        assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast())
        val settings = shadowOf(game).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent carries the application id as a package: URI.
        assertEquals(Uri.parse("package:com.ddcy.mjba"), settings.data)
    }

    @Test
    fun storeLinks_openAgreementPolicyAndCustomerService() {
        PreferenceHelper.putChannel("3470000")
        notFirstLaunch()
        val game = launch().get()
        until { game.storePage() != null }
        val webView = game.storePage()!!.requireView().findViewById<WebView>(R.id.webview)
        // Feeds shouldOverrideUrlLoading a main-frame GET for a page under the base URL; the
        // result says whether the store page handled the link.
        fun click(page: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("${UrlConfig.baseUrl}/pages/$page.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // agreement, policy and feedback are handled and each opens its page; any other page name
        // returns false.
        assertTrue(click("agreement"))
        assertPrivacyPage(shadowOf(game).nextStartedActivity, UrlConfig.agreementUrl, "用户服务协议")
        assertTrue(click("policy"))
        assertPrivacyPage(shadowOf(game).nextStartedActivity, UrlConfig.policyUrl, "隐私政策")
        assertTrue(click("feedback"))
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        assertFalse(click("other"))
    }

    companion object {
        /** The page opens with its title and URL, and up closes it. */
        fun assertPrivacyPage(intent: android.content.Intent, url: String, title: String) {
            assertEquals(PrivacyAgreementActivity::class.java.name, intent.component!!.className)
            // Builds the started intent into a real activity so its toolbar title and loaded URL
            // can be checked.
            val page = Robolectric.buildActivity(PrivacyAgreementActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<Toolbar>(R.id.tb_webview).title)
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            // Selecting home, the up button, must finish the page.
            page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
            assertTrue(page.isFinishing)
        }
    }
}
