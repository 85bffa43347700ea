package com.tornetra.animal_elimination

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.backend.StubBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start in Robolectric, not a test: it asserts nothing. It starts the stub backend, opens the
 * launcher as the system does, lets the start flow run as a user who agrees and allows, and prints what is
 * on screen at each step; each step's PNG goes to target/app-start-N.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private var step = 0

    @Test
    fun start() {
        val backend = StubBackend()
        System.setProperty(UrlConfig.BASE_URL_PROPERTY, backend.start())
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launcher = Robolectric.buildActivity(TransferActivity::class.java).setup().get()
        val game = Robolectric.buildActivity(MainGameActivity::class.java, shadowOf(launcher).nextStartedActivity)
            .setup().get()
        run(3)
        show("after launch")
        textViews().firstOrNull { it.text == "同意" }?.let {
            it.performClick()
            println("clicked 同意")
        }
        run(1)
        show("splash")
        run(5)
        show("game page loading")
        run(30)
        show("after the start flow (${game.localClassName})")
        backend.stop()
    }

    /** Lets the given seconds pass on the main looper while the backend answers on real threads. */
    private fun run(seconds: Int) {
        repeat(seconds * 10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun roots(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        return global.viewRootNames.mapNotNull { global.getRootView(it) }
    }

    private fun textViews(view: View? = null): List<TextView> = when {
        view == null -> roots().flatMap { textViews(it) }
        !view.isShown -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(title: String) {
        step++
        println("== screen $step: $title")
        textViews().map { it.text.toString() }.filter { it.isNotBlank() }.forEach { println("  | $it") }
        val views = roots()
        val width = views.maxOf { it.width }
        val height = views.maxOf { it.height }
        if (width <= 0 || height <= 0) return
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in views) {
            canvas.save()
            canvas.translate((width - root.width) / 2f, (height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        val file = File("target/app-start-$step.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: ${file.path})")
    }
}
