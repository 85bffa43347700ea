package com.tornetra.animal_elimination.ui.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.tornetra.animal_elimination.R

/**
 * The privacy agreement on first launch. It cannot be cancelled: "不同意" only calls its listener,
 * "同意" calls its listener and closes the dialog.
 */
class PrivacyAgreementDialog(
    context: Context,
    disagreeListener: View.OnClickListener,
    agreeListener: View.OnClickListener
) : AppCompatDialog(context) {

    init {
        setContentView(R.layout.dialog_privacy_agreement)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.btn_privacy_disagree)?.setOnClickListener(disagreeListener)
        findViewById<View>(R.id.btn_privacy_agree)?.setOnClickListener { view ->
            dismiss()
            agreeListener.onClick(view)
        }
    }
}
