/*
 * Drives SwipeTouchListener with hand-made touch sequences on a FrameLayout page. The page has two
 * 100×100 views pinned to its bottom corners. The test checks how far the page scrolls and which
 * swipe types the listener reports. The anonymous IScrollView hands the listener the page and the
 * corner views. It records each completed swipe type in done, and it runs any animation to its end
 * at once, so results can be asserted right after a gesture returns. A scroll-change listener
 * records every new scrollY in scrolls.
 */
package com.obraren.sceneadsdk.lockscreen.ui.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import com.obraren.sceneadsdk.core.SceneAdSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SwipeTouchListenerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val done = mutableListOf<Int>()
    private val scrolls = mutableListOf<Int>()
    private val page = FrameLayout(activity)
    private val left = View(activity)
    private val right = View(activity)
    private val scrollPage = object : IScrollView {
        override fun getScrollView() = page
        override fun getScrollLeftView() = left
        override fun getScrollRightView() = right
        override fun isScrollEnabled() = true
        override fun onSwipeCompleted(swipeType: Int) { done += swipeType }
        override fun startScrollAnimation(animation: Animation) {
            // Sampling at time 0 starts the animation, and sampling 60 s later is past its end, so
            // its final step has run before startScrollAnimation returns.
            Transformation().let { animation.getTransformation(0, it); animation.getTransformation(60_000, it) }
        }
    }
    /**
     * Moves must pass this distance before the listener treats them as a drag, so gesture first
     * steps slop + 1 px.
     */
    private val slop = ViewConfiguration.get(app).scaledTouchSlop

    /**
     * Screen coordinates plus 50 give the centre of a 100×100 view; map turns them into floats
     * that can be destructured.
     */
    private fun center(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }.map { it + 50f }

    /**
     * The sequence is DOWN, then two MOVEs if there is any offset, then UP at (x + dx, y + dy).
     * Only a rightward dx or an upward dy gets the extra slop step on the first MOVE.
     */
    private fun gesture(listener: SwipeTouchListener, x: Float, y: Float, dx: Float = 0f, dy: Float = 0f) {
        // Every event has time 0 and meta state 0 and goes straight to onTouch with the page as
        // the view.
        fun ev(a: Int, ex: Float, ey: Float) = listener.onTouch(page, MotionEvent.obtain(0, 0, a, ex, ey, 0))
        ev(MotionEvent.ACTION_DOWN, x, y)
        if (dx != 0f || dy != 0f) {
            val sx = if (dx > 0) slop + 1f else 0f
            val sy = if (dy < 0) -slop - 1f else 0f
            ev(MotionEvent.ACTION_MOVE, x + sx, y + sy)
            ev(MotionEvent.ACTION_MOVE, x + sx + dx, y + sy + dy)
        }
        ev(MotionEvent.ACTION_UP, x + dx, y + dy)
    }

    @Test
    fun swipesCompletePastAThirdAndTapsBounce() {
        page.addView(left, FrameLayout.LayoutParams(100, 100, Gravity.BOTTOM or Gravity.START))
        page.addView(right, FrameLayout.LayoutParams(100, 100, Gravity.BOTTOM or Gravity.END))
        activity.setContentView(page)
        // Runs the pending layout pass so the measured sizes and the screen locations of the
        // corner views are real.
        shadowOf(Looper.getMainLooper()).idle()
        SceneAdSdk.applicationAttach(app)
        val listener = SwipeTouchListener(scrollPage)
        // The third lambda argument is the new scrollY.
        page.setOnScrollChangeListener { _, _, y, _, _ -> scrolls += y }
        val w = page.measuredWidth
        val h = page.measuredHeight

        // A rightward drag of 0.3 of the width is short of a third, so the page snaps back to 0
        // and nothing is reported.
        gesture(listener, 10f, 10f, dx = w * 0.3f)
        assertEquals(0, page.scrollX)
        // At 0.36 of the width the page slides fully aside (scrollX = -w) and reports type 2.
        gesture(listener, 10f, 10f, dx = w * 0.36f)
        assertEquals(-w, page.scrollX)
        assertEquals(listOf(2), done)
        page.scrollTo(0, 0)

        val (rx, ry) = center(right)
        // An upward swipe of 0.4 of the height that starts on the right corner view reports type 1
        // and scrolls the page up by its full height.
        gesture(listener, rx, ry, dy = -h * 0.4f)
        assertEquals(listOf(2, 1), done)
        assertEquals(h, page.scrollY)
        // Half a second later the posted work has brought scrollY back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, page.scrollY)

        // The same upward swipe from the middle of the page, not from the right view, does not
        // scroll.
        gesture(listener, w / 2f, ry, dy = -h * 0.4f)
        assertEquals(0, page.scrollY)
        scrolls.clear()
        val (lx, ly) = center(left)
        gesture(listener, lx, ly)
        val bounce = app.resources.getDimensionPixelSize(com.obraren.sceneadsdk.R.dimen.lockersdk_lock_screen_function_button_click_move_distance)
        // A tap on the left view bounces the page by the dimension's pixel size and back to 0, and
        // reports no swipe.
        assertEquals(listOf(bounce, 0), scrolls)
        assertEquals(listOf(2, 1), done)
    }
}
