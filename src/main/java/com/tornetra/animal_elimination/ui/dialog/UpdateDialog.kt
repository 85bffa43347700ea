package com.tornetra.animal_elimination.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse

/**
 * The forced-update dialog: the new version's name and size, a close button and an update button.
 * The listeners decide what the buttons do; only the back key cannot close it.
 */
class UpdateDialog(
    context: Context,
    config: CheckUpdateResponse.Config,
    closeListener: View.OnClickListener,
    updateListener: View.OnClickListener
) {
    private val dialog = AppCompatDialog(context)

    init {
        dialog.setContentView(R.layout.dialog_update)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_update_title)?.text =
            context.getString(R.string.dialog_update_title, config.getVersionName())
        dialog.findViewById<TextView>(R.id.tv_update_size)?.text =
            context.getString(R.string.dialog_update_size, config.getSize())
        dialog.findViewById<View>(R.id.btn_update_close)?.setOnClickListener(closeListener)
        dialog.findViewById<View>(R.id.btn_update_now)?.setOnClickListener(updateListener)
    }

    fun showDialog() {
        dialog.show()
    }

    fun closeDialog() {
        dialog.dismiss()
    }
}
