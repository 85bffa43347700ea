package com.tornetra.animal_elimination.ui.activity

import android.view.View

/**
 * The debug dialog's second button: hides the debug-mode label it was opened from.
 */
class DebugModeClickListener(private val label: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        label.visibility = View.GONE
    }
}
