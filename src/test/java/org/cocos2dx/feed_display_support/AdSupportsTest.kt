/*
 * Drives the feed, banner and video ad supports on a Robolectric activity at xxhdpi. Each support
 * reports a JSON string through IFeedAdCallBack, which is parsed into reports, and tests compare
 * the sequence of status codes. Ad work runs on the main looper, so idle advances it before each
 * check. The feed and banner load into a container added to root. The container stays invisible
 * until showAdView places it at dp coordinates, and hideAdView hides it again.
 */
package org.cocos2dx.feed_display_support

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tornetra.base.qmui.DisplayHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "xxhdpi")
class AdSupportsTest {
    private lateinit var activity: Activity
    private lateinit var root: FrameLayout
    private val reports = mutableListOf<JSONObject>()
    private val callBack = IFeedAdCallBack { reports.add(JSONObject(it)) }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        root = FrameLayout(activity)
        activity.setContentView(root)
    }

    /**
     * Advances the paused main looper by ms, running tasks posted with a delay up to that point.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun json(vararg kv: Pair<String, Any>) = JSONObject(kv.toMap())
    private fun statuses() = reports.map { it.getInt("status") }
    /**
     * At xxhdpi the density is 3, so dp(10) is 30 pixels.
     */
    private fun dp(v: Int) = v * activity.resources.displayMetrics.density

    @Test
    fun feedLoadReportsMeasuresThenShowsAtDpAndHides() {
        val feed = FeedAdDisplaySupport(root, activity)
        feed.loadAdView(json("position" to "101"), callBack)
        // Shown before the load finished: the flag is still false, nothing moves.
        feed.showAdView(json("position" to "101", "x" to 10, "y" to 20))
        idle()
        assertEquals(1, root.childCount)
        val container = root.getChildAt(0)
        assertEquals(View.INVISIBLE, container.visibility)
        // A successful load reports three statuses in order; the last one carries the measured
        // size.
        assertEquals(listOf(1, 4, 9), statuses())
        val measured = reports.last()
        assertEquals("101", measured.getString("position"))
        assertEquals(318, measured.getInt("width"))
        assertTrue(measured.getInt("height") > 0)

        feed.showAdView(json("position" to "101", "x" to 10, "y" to 20))
        idle()
        assertEquals(View.VISIBLE, container.visibility)
        // x and y arrive in dp and are set in pixels.
        assertEquals(dp(10), container.x, 0f)
        assertEquals(dp(20), container.y, 0f)

        feed.hideAdView(json("position" to "101"))
        idle()
        // Hiding sets the container GONE.
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun showBeforeLoadAndFailedLoadPlaceNothing() {
        val feed = FeedAdDisplaySupport(root, activity)
        feed.showAdView(json("position" to "101", "x" to 10, "y" to 20))
        feed.loadAdView(json("position" to "no-ad"), callBack)
        idle()
        // A show with nothing loaded places nothing, and the failed load adds no container and
        // reports a single status.
        assertEquals(0, root.childCount)
        assertEquals(listOf(2), statuses())
        val video = VideoAdSupport(activity)
        video.showAd(json("position" to "103"))
        idle(3000)
        // The content view still holds only root, so showing a video that was never loaded adds no
        // view.
        assertEquals(1, (activity.findViewById<ViewGroup>(android.R.id.content)).childCount)
    }

    @Test
    fun bannerWithYZeroIsBottomAligned() {
        val banner = BannerAdDisplaySupport(root, activity)
        banner.loadAdView(json("position" to "102"), callBack)
        idle()
        assertEquals(listOf(1, 4, 9), statuses())
        val container = root.getChildAt(0)
        banner.showAdView(json("position" to "102", "x" to 0, "y" to 0))
        idle()
        assertTrue(container.height > 0)
        // y = 0 puts the banner's bottom at the screen's bottom: y is the screen height minus the
        // container height.
        assertEquals((DisplayHelper.getScreenSize(activity)[1] - container.height).toFloat(), container.y, 0f)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun videoLoadsWithEcpmShowsOnceAndCloses() {
        val video = VideoAdSupport(activity)
        video.loadAdSdk(json("position" to "103"), callBack)
        idle()
        assertEquals(1, reports[0].getInt("status"))
        assertTrue(reports[0].getDouble("ecpm") > 0)
        video.showAd(json("position" to "103"))
        // A second show of the same ad does nothing: an ad shows once per load.
        idle()
        video.showAd(json("position" to "103"))
        idle(3000)
        // Loading gives 1 and 4, and the first show adds two more; the second show adds none.
        assertEquals(listOf(1, 4, 7, 6), statuses())
    }
}
