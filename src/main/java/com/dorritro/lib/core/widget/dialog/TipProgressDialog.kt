/*
 * Builder keeps a message and a single cancelable flag. create inflates the spinner layout, sets
 * the text, and applies that flag to both back-key cancel and touch-outside cancel.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.dorritro.lib.core.R

/**
 * Loading dialog: a spinner and a message, built through Builder.
 */
class TipProgressDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val context: Context) {
        private var message: String? = null
        /**
         * Defaults to true, so a dialog built without setCanceleable can be closed with back or an
         * outside touch.
         */
        private var canceleable = true

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessage(message: Int): Builder {
            this.message = context.getString(message)
            return this
        }

        fun setCanceleable(cancel: Boolean): Builder {
            this.canceleable = cancel
            return this
        }

        fun create(): TipProgressDialog {
            val dialog = TipProgressDialog(context, R.style.InfoDialog)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_tip_progress, null)
            layout.findViewById<TextView>(R.id.dialog_tip_progress_text).text = message
            dialog.setContentView(layout)
            // One flag drives both kinds of cancel, so with false the dialog closes only when code
            // dismisses or cancels it.
            dialog.setCancelable(canceleable)
            dialog.setCanceledOnTouchOutside(canceleable)
            return dialog
        }
    }
}
