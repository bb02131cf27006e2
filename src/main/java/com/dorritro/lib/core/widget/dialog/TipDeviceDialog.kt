/*
 * Builds and shows a tip dialog with an optional image, an optional HTML-capable message, a
 * confirm button, an optional cancel button and an image button for device connection. Each click
 * closes the dialog and then runs the caller's callback. The Builder's setters only store values.
 * create() inflates dialog_tip_device, looks up the views, sizes the window and then applies the
 * stored values. The dialog instance is kept in the builder's `dialog` field, so dismiss() and the
 * click handlers act on it, and create() must run before either.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R

/**
 * Adds no behaviour of its own to Dialog; Builder supplies its layout, size and listeners.
 */
class TipDeviceDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    /**
     * Helper class for creating a custom dialog
     */
    class Builder(private val context: Context) {

        // Created lazily by create() with the InfoDialog style and reused on later create() calls,
        // so repeated builds return the same object.
        var dialog: TipDeviceDialog? = null

        // 0 is the "no image" marker: create() hides the ImageView instead of loading a resource.
        private var imgRes = 0 //图片资源 不传则不显示

        // Null leaves the message TextView hidden in create().
        private var message: Spanned? = null //提示文字

        private var positiveStr: String? = null // 左按钮标题

        private var positiveEvent: (() -> Unit)? = null // 左按钮事件监听

        // Null or an empty string hides the cancel button, because create() checks it with
        // TextUtils.isEmpty.
        private var cancelStr: String? = null // 右按钮标题（不传则不显示）

        private var cancelEvent: (() -> Unit)? = null // 右按钮监听

        // Bound to the dialog_tip_device_btn image; unlike the text buttons, create() sets no
        // label or visibility for it.
        private var resetEvent: (() -> Unit)? = null // 连接设备事件监听


        private var successBtn: Button? = null

        private var cancelBtn: Button? = null

        private var imageView: ImageView? = null

        private var messageText: TextView? = null

        // Passed to setCanceledOnTouchOutside; with the default false, a tap outside the dialog
        // does not close it.
        private var canceled: Boolean = false //点击区域外是否消失

        fun setImage(res: Int): Builder {
            imgRes = res
            return this
        }

        fun setMessage(message: String): Builder {
            // Parsed in legacy HTML mode, so markup such as "<b>Off</b>" shows as bold text rather
            // than literal tags.
            this.message = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            return this
        }

        fun setMessage(message: Spanned): Builder {
            this.message = message
            return this
        }

        fun setMessage(message: Int): Builder {
            // Resolves the string resource first and then parses it as HTML, the same as the
            // String overload.
            this.message = HtmlCompat.fromHtml(context.getString(message), HtmlCompat.FROM_HTML_MODE_LEGACY)
            return this
        }

        fun setPositiveListener(strRes: Int, event: (() -> Unit)? = null): Builder {
            // Resolves the label and delegates, so both overloads store into the same fields.
            return this.setPositiveListener(context.getString(strRes), event)
        }

        fun setPositiveListener(str: String, event: (() -> Unit)? = null): Builder {
            positiveStr = str
            positiveEvent = event
            return this
        }

        fun setCancelListener(strRes: Int, event: (() -> Unit)? = null): Builder {
            return this.setCancelListener(context.getString(strRes), event)
        }

        fun setCancelListener(str: String, event: (() -> Unit)? = null): Builder {
            cancelStr = str
            cancelEvent = event
            return this
        }

        fun setResetListener(event: (() -> Unit)? = null): Builder {
            // Sets only a callback; the device button's look comes from the layout.
            resetEvent = event
            return this
        }

        fun setCanceled(canceled: Boolean): Builder {
            this.canceled = canceled
            return this
        }

        /**
         * 结束对话框
         */
        fun dismiss() {
            // Throws a NullPointerException if create() has not yet set `dialog`.
            dialog!!.dismiss()
        }

        // Builds the dialog's content from the stored fields; setters called after this have no
        // effect until create() is called again.
        fun create(): TipDeviceDialog {
            if (null == dialog) {
                dialog = TipDeviceDialog(context, R.style.InfoDialog)
            }
            val layoutInflater =
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = layoutInflater.inflate(R.layout.dialog_tip_device, null)
            this.imageView = layout.findViewById(R.id.dialog_tip_img)
            this.messageText = layout.findViewById(R.id.dialog_tip_msg_text)
            this.successBtn = layout.findViewById(R.id.dialog_tip_success_btn)
            this.cancelBtn = layout.findViewById(R.id.dialog_tip_cancel_btn)
            dialog!!.addContentView(
                layout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            val window = dialog!!.window!!
            val lp = window.attributes
            // 85% of screen width in portrait, 35% otherwise; a 1080 px portrait screen gives 918
            // px, and a 2400 px landscape screen gives 840 px.
            lp.width =
                (ScreenUtils.getScreenWidth() * if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 0.85 else 0.35).toInt()
            dialog!!.window!!.attributes = lp
            dialog!!.setCanceledOnTouchOutside(canceled)
            // Closes first and then runs the callback, so the callback sees the dialog already
            // dismissed.
            successBtn!!.setOnClickListener {
                dismiss()
                positiveEvent?.invoke()
            }
            cancelBtn!!.setOnClickListener {
                dismiss()
                cancelEvent?.invoke()
            }

            layout.findViewById<ImageView>(R.id.dialog_tip_device_btn)//连接设备的点击事件
                .setOnClickListener {
                    dismiss()
                    resetEvent?.invoke()
                }

            // set the confirm button
            if (null != positiveStr)
                // Without a label, the button keeps the text defined in the layout.
                successBtn!!.text = positiveStr


            // Also clears the text when hiding, so no stale label remains in the view.
            if (!TextUtils.isEmpty(cancelStr)) {
                cancelBtn!!.visibility = View.VISIBLE
                cancelBtn!!.text = cancelStr
            } else {
                cancelBtn!!.visibility = View.GONE
                cancelBtn!!.text = ""
            }
            // Safe calls skip these steps if the layout lacks the ImageView.
            if (imgRes == 0)
                imageView?.visibility = View.GONE
            else {
                imageView?.setImageResource(imgRes)
                imageView?.visibility = View.VISIBLE
            }
            if (null != message) {
                messageText?.visibility = View.VISIBLE
                messageText?.setText(message!!, TextView.BufferType.NORMAL)
            } else
                messageText?.visibility = View.GONE
            dialog!!.setContentView(layout)
            // Non-null here because create() assigned it at the top.
            return dialog!!
        }
    }
}
