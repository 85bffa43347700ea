package kotlinx.android.synthetic.main.fragment_store

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.tornetra.animal_elimination.R

// Stands in for the synthetic view property of layout fragment_store that the retired
// kotlin-android-extensions plugin generated.
val Fragment.webview: WebView
    get() = requireView().findViewById(R.id.webview)
