/*
 * Checks four parts of LockScreenAppUtils. comparePriority ranks two packages by a stored value in
 * the "lock_screen_priority" prefs, then by a built-in list, then by name. A positive result means
 * the first package ranks higher. The tests also cover flag files in LOCK_SCREEN_FLAG_DIR, finding
 * other apps that answer the lock-screen intent, and point-in-view hits measured in screen
 * coordinates.
 */
package com.obraren.sceneadsdk.lockscreen.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.obraren.sceneadsdk.core.SceneAdSdk
import com.obraren.sceneadsdk.global.IConstants
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockScreenAppUtilsTest {
    /**
     * The application is attached to SceneAdSdk as the test instance is built, before any test
     * body runs.
     */
    private val app: Application = RuntimeEnvironment.getApplication().also { SceneAdSdk.applicationAttach(it) }

    @Test
    fun prioritiesComeFromStoreThenBuiltInListThenName() {
        assertTrue(LockScreenAppUtils.comparePriority(app, "com.obraren.jdd", "com.starbaba.starbaba") > 0)
        // A package in the built-in list outranks an unknown one in either argument order, with
        // results of exactly -1 and 1.
        assertEquals(-1, LockScreenAppUtils.comparePriority(app, "a.unknown", "com.obraren.finevideo"))
        assertEquals(1, LockScreenAppUtils.comparePriority(app, "com.obraren.finevideo", "a.unknown"))
        // Two unknown packages fall back to name order: "a.b" sorts before "c.d", giving a
        // negative result.
        assertTrue(LockScreenAppUtils.comparePriority(app, "a.b", "c.d") < 0)
        // commit() writes synchronously, so the stored 5000 is read at once and lifts the unknown
        // package above a listed one.
        app.getSharedPreferences("lock_screen_priority", Context.MODE_PRIVATE).edit().putInt("a.unknown", 5000).commit()
        assertTrue(LockScreenAppUtils.comparePriority(app, "a.unknown", "com.obraren.vipgift.all") > 0)
    }

    @Test
    fun higherPriorityLockScreenWithoutFlagOutranksUs() {
        // With these two argument pairs, the app's own flag first exists and then is missing.
        LockScreenAppUtils.updateFlagFile(false, true)
        assertFalse(LockScreenAppUtils.isFlagMissing(app.packageName))
        LockScreenAppUtils.updateFlagFile(true, false)
        assertTrue(LockScreenAppUtils.isFlagMissing(app.packageName))

        assertFalse(LockScreenAppUtils.hasOtherLockScreenApp(app))
        val lockScreen = Intent("com.fafa.lockscreenaction").addCategory("com.fafa.lockscreenaction.category")
        // Registers an activity of another package for the lock-screen action and category, so
        // that package now counts as another lock-screen app.
        shadowOf(app.packageManager).addResolveInfoForIntent(lockScreen,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.obraren.jdd"; name = "L" } })
        assertTrue(LockScreenAppUtils.hasOtherLockScreenApp(app))
        // That package ranks higher and has no flag, so this app is not top priority.
        assertFalse(LockScreenAppUtils.isTopPriority(app))
        val flag = File(IConstants.Path.LOCK_SCREEN_FLAG_DIR, "com.obraren.jdd")
        // mkdirs must return true, so the flag for the other package did not exist yet. Once it
        // exists, this app is top again.
        assertTrue(flag.mkdirs())
        assertTrue(LockScreenAppUtils.isTopPriority(app))
        // The flag is removed so later tests start without it.
        flag.delete()
    }

    @Test
    fun pointInViewUsesScreenBounds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val v = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(v, FrameLayout.LayoutParams(100, 100, Gravity.CENTER)) })
        shadowOf(Looper.getMainLooper()).idle()
        val (x, y) = IntArray(2).also { v.getLocationOnScreen(it) }.map { it.toFloat() }
        assertTrue(x > 0 && y > 0)
        // The view's right and bottom edges lie at +100. x + 99 is inside, while x - 1 and y + 101
        // fall outside.
        assertTrue(LockScreenAppUtils.isPointInView(v, x + 99, y + 1))
        assertFalse(LockScreenAppUtils.isPointInView(v, x - 1, y + 50))
        assertFalse(LockScreenAppUtils.isPointInView(v, x + 50, y + 101))
        assertFalse(LockScreenAppUtils.isPointInView(null, 50f, 50f))
        val r = RandomUtils.randomRange(5, 7)
        // Only 5 or 6 pass, so the upper bound 7 is never returned.
        assertTrue(r in 5..6)
    }
}
