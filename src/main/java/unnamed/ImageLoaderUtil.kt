package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.URL

/**
 * Shows the placeholder at once, then loads the image URL in the background and sets the bitmap.
 * A failed load keeps the placeholder.
 */
object ImageLoaderUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun displayImage(context: Context, url: String?, imageView: ImageView, placeholder: Int) {
        if (placeholder != 0) imageView.setImageResource(placeholder)
        // The latest request wins when a view is reused.
        imageView.tag = url
        if (url.isNullOrEmpty()) return
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) {
                mainHandler.post { if (imageView.tag == url) imageView.setImageBitmap(bitmap) }
            }
        }.start()
    }
}
