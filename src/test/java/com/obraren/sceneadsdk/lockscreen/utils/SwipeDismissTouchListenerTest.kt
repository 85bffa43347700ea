/*
 * Feeds touch events through dispatchTouchEvent to a 900×100 FrameLayout that
 * SwipeDismissTouchListener is attached to, and records the callbacks in calls. A third of the
 * width is 300 px, and the tests check both sides of that line. They also cover cancel, both
 * directions, reset, the disabled state, taps and vertical drags.
 */
package com.obraren.sceneadsdk.lockscreen.utils

import android.app.Application
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Transformation
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SwipeDismissTouchListenerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    /**
     * The view is measured and laid out by hand so that it has a width of 900 without a window.
     */
    private val view = FrameLayout(app).apply {
        measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout(0, 0, 900, 100)
    }
    private val listener = SwipeDismissTouchListener(app).apply {
        attach(view, object : SwipeDismissTouchListener.Callback {
            override fun onScroll(scrollX: Int) {}
            override fun onClick() { calls += "click" }
            override fun onSwipeStart() { calls += "start" }
            override fun onDismissLeft() { calls += "left" }
            override fun onDismissRight() { calls += "right" }
        })
    }
    private val slop = ViewConfiguration.get(app).scaledTouchSlop

    private fun touch(action: Int, x: Float, y: Float = 50f) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun swipe(dx: Float, end: Int = MotionEvent.ACTION_UP) {
        touch(MotionEvent.ACTION_DOWN, 450f)
        // The first move passes the slop and starts a drag. The second adds dx, and the gesture
        // ends at that same point.
        touch(MotionEvent.ACTION_MOVE, 451f + slop)
        touch(MotionEvent.ACTION_MOVE, 451f + slop + dx)
        touch(end, 451f + slop + dx)
        // Any animation is run to its end and then cleared, so the next swipe starts from a
        // settled view.
        view.animation?.let { a -> Transformation().let { a.getTransformation(0, it); a.getTransformation(60_000, it) } }
        view.clearAnimation()
    }

    @Test
    fun swipePastAThirdDismissesShorterSpringsBack() {
        listener.setEnabled(true)
        swipe(200f)
        // 200 px is short of 300, so the view springs back to 0.
        assertEquals(0, view.scrollX)
        swipe(200f, MotionEvent.ACTION_CANCEL) // a parent takes the gesture
        assertEquals(0, view.scrollX)
        // Neither short swipe reported anything, not even onSwipeStart.
        assertEquals(listOf<String>(), calls)
        swipe(310f)
        // 310 px passes a third, and the view slides fully aside to -900.
        assertEquals(-900, view.scrollX)
        assertEquals(listOf("start", "right"), calls)
        // After a dismissal the listener is reset before the next swipe, which then dismisses to
        // the left.
        listener.reset()
        swipe(-310f)
        assertEquals(listOf("start", "right", "start", "left"), calls)
    }

    @Test
    fun tapClicksVerticalDragAndDisabledDoNotSwipe() {
        // The listener has not been enabled yet.
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 101f)
        swipe(400f)
        // No swipe while disabled.
        assertEquals(0, view.scrollX)
        listener.setEnabled(true)
        touch(MotionEvent.ACTION_DOWN, 100f, 10f)
        // Moving vertically past the slop first means the later 400 px horizontal move does not
        // scroll.
        touch(MotionEvent.ACTION_MOVE, 100f, 20f + slop)
        touch(MotionEvent.ACTION_MOVE, 500f, 20f + slop)
        touch(MotionEvent.ACTION_UP, 100f, 20f + slop)
        assertEquals(0, view.scrollX)
        // Across the disabled tap and the vertical drag, exactly one click is recorded.
        assertEquals(listOf("click"), calls)
    }
}
