/*
 * Builds a tip dialog with an optional message, a checkbox and a close icon, and reports the
 * checkbox state when the icon is tapped. The Builder gathers settings through chained setters.
 * create() then inflates a fresh layout into the dialog, sizes the window by orientation and wires
 * the listeners. The Builder's hasCheck field is reset by create(), written by the checkbox
 * listener and read by the close listener.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.BufferType

import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R

class TipShutterDialog : Dialog {
    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
    }

    class Builder(private val context: Context) {

        /**
         * Created by the first create() and reused by later calls, so each call rebuilds the
         * content of the same dialog instance.
         */
        var dialog: TipShutterDialog? = null
        private lateinit var messageText: TextView
        private lateinit var checkBox: CheckBox
        private lateinit var imgClose: ImageView
        private var message: String? = null
        private var closeEvent: ((hasCheck: Boolean) -> Unit)? = null
        private var canceled = false
        private var hasCheck = false

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessage(message: Int): Builder {
            this.message = context.getString(message)
            return this
        }

        /**
         * The callback receives whether the checkbox was ticked. Only the close icon invokes it,
         * so closing the dialog any other way does not report the state.
         */
        fun setCancelListener(
            event: ((hasCheck: Boolean) -> Unit)? = null
        ): Builder {
            this.closeEvent = event
            return this
        }

        /**
         * Used only as the argument to setCanceledOnTouchOutside in create().
         */
        fun setCanceled(canceled: Boolean): Builder {
            this.canceled = canceled
            return this
        }


        /**
         * Throws through the !! if create() has not run yet.
         */
        fun dismiss() {
            dialog!!.dismiss()
        }

        fun create(): TipShutterDialog {
            if (dialog == null) {
                dialog = TipShutterDialog(context, R.style.InfoDialog)
            }
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout: View = inflater.inflate(R.layout.dialog_tip_shutter, null)
            messageText = layout.findViewById(R.id.dialog_tip_msg_text)
            checkBox = layout.findViewById(R.id.dialog_tip_check)
            imgClose = layout.findViewById(R.id.img_close)

            dialog!!.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val window = dialog!!.window
            val lp = window!!.attributes

            var widthRatio = 0.85
            // Portrait uses 85% of the screen width and any other orientation 35%. For a 1080 px
            // wide portrait screen, 1080 * 0.85 gives 918 px.
            widthRatio= if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
                0.85
            } else {
                0.35
            }

            // 设置宽度
            lp.width = (ScreenUtils.getScreenWidth() * widthRatio).toInt()
            dialog!!.window!!.attributes = lp
            dialog!!.setCanceledOnTouchOutside(canceled)
            // Reset on every create() so that a reused dialog starts unticked and hasCheck matches
            // the box.
            checkBox.isChecked = false
            hasCheck = false
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                hasCheck = isChecked
            }
            imgClose.setOnClickListener {
                // The dialog is dismissed before the callback runs, and the callback gets the last
                // value stored by the checkbox listener.
                dismiss()
                closeEvent?.invoke(hasCheck)
            }

            if (null != message) {
                messageText.visibility = View.VISIBLE
                messageText.setText(message, BufferType.NORMAL)
            } else {
                messageText.visibility = View.GONE
            }
            dialog!!.setContentView(layout)
            return dialog!!
        }
    }
}
