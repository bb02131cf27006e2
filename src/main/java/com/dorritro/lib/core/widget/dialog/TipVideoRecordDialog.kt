/*
 * Builds a confirmation dialog with an optional message, a checkbox and up to two buttons, and
 * passes the checkbox state to the positive callback. Chained Builder setters store texts and
 * callbacks. create() inflates a fresh layout into the reused dialog, sizes its window by
 * orientation, resets the checkbox and binds both buttons. The Builder's hasCheck field is written
 * by the checkbox listener and read when the positive button is tapped. dismiss() needs create()
 * to have run first.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.TextView.BufferType

import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R

class TipVideoRecordDialog : Dialog {
    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(private val context: Context) {

        // Created once by the first create(). Later calls rebuild the content of this same
        // instance instead of making a new dialog.
        var dialog: TipVideoRecordDialog? = null
        private lateinit var messageText: TextView
        private lateinit var checkBox: CheckBox
        private lateinit var successBtn: Button
        private lateinit var cancelBtn: Button
        private var message: String? = null
        private var positiveStr: String? = null
        private var positiveEvent: ((hasCheck: Boolean) -> Unit)? = null
        private var cancelStr: String? = null
        private var cancelEvent: (() -> Unit)? = null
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

        // Resolves the string resource at once with the Builder's context and delegates to the
        // String overload.
        fun setPositiveListener(
            strRes: Int, event: ((hasCheck: Boolean) -> Unit)? = null
        ): Builder {
            return setPositiveListener(context.getString(strRes), event)
        }

        // Only the positive callback receives the checkbox state. If the callback is null, tapping
        // the button just dismisses.
        fun setPositiveListener(
            str: String, event: ((hasCheck: Boolean) -> Unit)? = null
        ): Builder {
            this.positiveStr = str
            this.positiveEvent = event
            return this
        }

        fun setCancelListener(
            strRes: Int, event: (() -> Unit)? = null
        ): Builder {
            return setCancelListener(context.getString(strRes), event)
        }

        // The cancel callback takes no arguments, so the checkbox state is not reported when
        // cancelling.
        fun setCancelListener(
            str: String, event: (() -> Unit)? = null
        ): Builder {
            this.cancelStr = str
            this.cancelEvent = event
            return this
        }

        // Used only as the argument to setCanceledOnTouchOutside in create().
        fun setCanceled(canceled: Boolean): Builder {
            this.canceled = canceled
            return this
        }


        fun dismiss() {
            dialog!!.dismiss()
        }

        fun create(): TipVideoRecordDialog {
            if (dialog == null) {
                dialog = TipVideoRecordDialog(context, R.style.InfoDialog)
            }

            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout: View = inflater.inflate(R.layout.dialog_tip_video_record, null)
            messageText = layout.findViewById(R.id.dialog_tip_msg_text)
            checkBox = layout.findViewById(R.id.dialog_tip_check)
            successBtn = layout.findViewById(R.id.dialog_tip_success_btn)
            cancelBtn = layout.findViewById(R.id.dialog_tip_cancel_btn)

            dialog!!.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val window = dialog!!.window
            val lp = window!!.attributes

            var widthRatio = 0.85
            // Portrait uses 85% of the screen width and any other orientation 35%. On a 1920 px
            // wide landscape screen, 1920 * 0.35 gives 672 px.
            widthRatio= if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
                0.85
            } else {
                0.35
            }

            // 设置宽度
            lp.width = (ScreenUtils.getScreenWidth() * widthRatio).toInt()
            dialog!!.window!!.attributes = lp
            dialog!!.setCanceledOnTouchOutside(canceled)
            // Resetting here stops a reused dialog from showing a tick left over from an earlier
            // create() while hasCheck says false.
            checkBox.isChecked = false
            hasCheck = false
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                hasCheck = isChecked
            }
            successBtn.setOnClickListener {
                // Both buttons dismiss first and then invoke their callback, if one is set.
                dismiss()
                positiveEvent?.invoke(hasCheck)
            }
            cancelBtn.setOnClickListener {
                dismiss()
                cancelEvent?.invoke()
            }

            // Without a positive text, the button keeps whatever text the layout gives it.
            if (null != positiveStr) {
                successBtn.setText(positiveStr)
            }
            // A null or empty cancel text hides the cancel button and clears its text, leaving
            // only the positive button.
            if (cancelStr != null && !TextUtils.isEmpty(cancelStr)) {
                cancelBtn.visibility = View.VISIBLE
                cancelBtn.setText(cancelStr)
            } else {
                cancelBtn.visibility = View.GONE
                cancelBtn.setText("")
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
