/*
 * Draws a 200×100 WaveView into a bitmap with native graphics, before and after
 * WaveAnimationController drives it on the main looper. It checks the shift and amplitude ratios
 * the controller sets and which pixels the wave fills.
 */
package com.obraren.sceneadsdk.lockscreen.utils

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.obraren.sceneadsdk.lockscreen.ui.view.WaveView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaveAnimationControllerTest {
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun animatesAndDrawsTheWave() {
        val wave = WaveView(RuntimeEnvironment.getApplication()).apply {
            measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            layout(0, 0, 200, 100)
        }
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        wave.draw(Canvas(bitmap))
        // Before the controller runs, the near-bottom pixel is still empty.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 90))

        val controller = WaveAnimationController(wave)
        controller.start()
        // Five seconds on the main looper let the controller's animations advance.
        idle(5000)
        assertTrue(wave.waveShiftRatio > 0f)
        // After 5 s the wave has shifted, and its amplitude ratio is about 0.01 to 0.012.
        assertTrue(wave.amplitudeRatio in 0.0099f..0.0121f)

        // With the ratios set by hand, the drawing no longer depends on animation timing.
        wave.amplitudeRatio = 0.2f
        wave.waveShiftRatio = 0f
        wave.draw(Canvas(bitmap))
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(100, 90))
        // Near the bottom is filled and near the top is empty.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 10))
        // a wave, not a flat line: the surface lies at y=70 at x=50 and at y=30 at x=150
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 65))
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(50, 75))
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(150, 35))

        controller.restart()
        idle(3000)
        // Three seconds after restart, the amplitude ratio is about 0.002 to 0.003.
        assertTrue(wave.amplitudeRatio in 0.0019f..0.0031f)
        controller.release()
        controller.start() // does nothing after release
    }
}
