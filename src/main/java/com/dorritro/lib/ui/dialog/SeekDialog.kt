/*
 * Builds a dialog with an optional HTML message, a seek bar and confirm/cancel buttons, and hands
 * the bar's last value to the confirm callback. The Builder setters store text, callbacks and the
 * starting value. create() inflates the layout, applies those values and wires the bar and
 * buttons, so the setters must come before create(). The bar's listener writes each change into
 * the Builder's saturation field, which both the live listener and the confirm callback read.
 */
package com.dorritro.lib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.ui.R
import com.dorritro.lib.ui.widget.SeekbarView

class SeekDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Left empty so the back key neither cancels nor dismisses; only the buttons, or a touch
     * outside when that is enabled, close the dialog.
     */
    override fun onBackPressed() {

    }

    class Builder(private val context: Context) {
        private var message: Spanned? = null
        private var positiveStr: String? = null
        private var cancelStr: String? = null

        private var messageText: TextView? = null
        private lateinit var seekbar: SeekbarView
        private var successBtn: Button? = null
        private var cancelBtn: Button? = null
        var dialog: SeekDialog? = null
        private var positiveEvent: ((saturation: Int) -> Unit)? = null
        private var cancelEvent: (() -> Unit)? = null
        private var canceled = false
        /**
         * Holds the starting value for the bar and, after create(), the latest value the bar
         * reported; confirm passes whatever is stored at the moment of the click.
         */
        private var saturation = 0
        private var listener: ((saturation: Int) -> Unit)? = null

        fun setMessage(message: String): Builder {
            // Legacy HTML mode turns markup such as bold tags into spans for the message view.
            this.message = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            return this
        }

        fun setMessage(message: Spanned): Builder {
            this.message = message
            return this
        }

        fun setMessage(message: Int): Builder {
            this.message = HtmlCompat.fromHtml(context.getString(message), HtmlCompat.FROM_HTML_MODE_LEGACY)
            return this
        }

        /**
         * JvmOverloads lets Java callers leave out the callback; with a null callback the label is
         * still set and the button only dismisses.
         */
        @JvmOverloads
        fun setPositiveListener(
            strRes: Int,
            event: ((saturation: Int) -> Unit)? = null
        ): Builder {
            return this.setPositiveListener(context.getString(strRes), event)
        }

        @JvmOverloads
        fun setPositiveListener(
            str: String,
            event: ((saturation: Int) -> Unit)? = null
        ): Builder {
            this.positiveStr = str
            this.positiveEvent = event
            return this
        }

        @JvmOverloads
        fun setCancelListener(
            strRes: Int,
            event: (() -> Unit)? = null
        ): Builder {
            return this.setCancelListener(context.getString(strRes), event)
        }

        @JvmOverloads
        fun setCancelListener(
            str: String,
            event: (() -> Unit)? = null
        ): Builder {
            this.cancelStr = str
            this.cancelEvent = event
            return this
        }

        /**
         * Controls only closing by a touch outside, since the dialog ignores the back key.
         */
        fun setCanceled(canceled: Boolean): Builder {
            this.canceled = canceled
            return this
        }

        fun setSaturation(saturation: Int): Builder {
            this.saturation = saturation
            return this
        }

        fun setListener(event: ((saturation: Int) -> Unit)? = null): Builder {
            this.listener = event
            return this
        }

        fun dismiss() {
            dialog!!.dismiss()
        }

        fun create(): SeekDialog {
            if (dialog == null)
                dialog = SeekDialog(context, R.style.InfoDialog)
            val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val itemView = inflater.inflate(R.layout.dialog_seek, null)
            messageText = itemView.findViewById(R.id.dialog_tip_msg_text)
            successBtn = itemView.findViewById(R.id.dialog_tip_success_btn)
            cancelBtn = itemView.findViewById(R.id.dialog_tip_cancel_btn)
            seekbar = itemView.findViewById(R.id.dialog_seekbar)
            dialog!!.addContentView(itemView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val attrs = dialog!!.window!!.attributes
            // The width is 85% of the screen in portrait and 35% otherwise, so a 1080 px wide
            // screen gives 918 px in portrait.
            val screenWidth = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ScreenUtils.getScreenWidth() * 0.85 //竖向宽度
            } else ScreenUtils.getScreenWidth() * 0.35

            attrs.width = screenWidth.toInt()
            dialog!!.window!!.attributes = attrs
            dialog!!.setCanceledOnTouchOutside(canceled)

            // Confirm dismisses first, then passes on the stored saturation, which is still the
            // setSaturation value if the bar was never moved.
            successBtn!!.setOnClickListener {
                dismiss()
                positiveEvent?.invoke(saturation)
            }
            cancelBtn!!.setOnClickListener {
                dismiss()
                cancelEvent?.invoke()
            }
            if (this.positiveStr != null) {
                successBtn!!.text = positiveStr
            }
            // TextUtils.isEmpty treats both null and an empty string as having no cancel button,
            // so the button appears only with a non-empty label.
            if (TextUtils.isEmpty(this.cancelStr)) {
                cancelBtn!!.visibility = View.GONE
                cancelBtn!!.text = ""
            } else {
                cancelBtn!!.visibility = View.VISIBLE
                cancelBtn!!.text = cancelStr
            }
            if (message != null) {
                messageText?.visibility = View.VISIBLE
                messageText?.setText(message, TextView.BufferType.NORMAL)
            } else {
                messageText?.visibility = View.GONE
            }
            // The starting value is set before the listener is attached; each later change updates
            // saturation and is passed on to the optional live listener.
            seekbar.setProgress(saturation)
            seekbar.onListener { progress ->
                this.saturation = progress
                listener?.invoke(progress)
            }
            dialog!!.setContentView(itemView)
            return dialog!!
        }
    }
}
