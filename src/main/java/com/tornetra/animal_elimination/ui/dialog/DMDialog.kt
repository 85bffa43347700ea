package com.tornetra.animal_elimination.ui.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.tornetra.animal_elimination.R

/**
 * The debug-mode menu: the first button opens the outside SDK's demo, the second the debug
 * settings. Either closes the menu after calling its listener.
 */
class DMDialog(
    context: Context,
    outsideListener: View.OnClickListener,
    settingsListener: View.OnClickListener
) : AppCompatDialog(context) {

    init {
        setContentView(R.layout.dialog_debug_mode)
        findViewById<View>(R.id.btn_debug_outside)?.setOnClickListener { view ->
            outsideListener.onClick(view)
            dismiss()
        }
        findViewById<View>(R.id.btn_debug_settings)?.setOnClickListener { view ->
            settingsListener.onClick(view)
            dismiss()
        }
    }
}
