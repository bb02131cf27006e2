/*
 * Builds a result dialog with an optional image, title, message and one confirm button. Builder
 * stores the chosen values until create() runs. create() makes the dialog or reuses the existing
 * one, inflates a fresh layout, sizes the window and shows or hides each view according to what
 * was set. The confirm button closes the dialog and then passes it to the optional
 * OnClickListener.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R

class ResultTipDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Helper class for creating a custom dialog
     */
    class Builder(private val context: Context) {

        private var message: String? = null
        private var title: String? = null
        private var positiveStr: String? = null
        private var messageText: TextView? = null
        private var titleText: TextView? = null
        private var successBtn: TextView? = null
        private var tipImg: ImageView? = null
        private var positiveClickListener: OnClickListener? = null
        // Zero means no image, and create() then hides the image view.
        private var imgRes: Int = 0
        // Set by create(). Builder.dismiss() dereferences it, so it needs create() to have run.
        var dialog: ResultTipDialog? = null
        // Passed only to setCanceledOnTouchOutside; setCancelable is not called here.
        private var canceleable: Boolean = true

        fun setImg(res: Int): Builder {
            imgRes = res
            return this

        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitle(titleRes: Int): Builder {
            this.title = context.getString(titleRes)
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessage(message: Int): Builder {
            this.message = context.getString(message)
            return this
        }

        fun setPositiveListener(listener: OnClickListener): Builder {
            this.positiveClickListener = listener
            return this
        }

        // Sets the button label as well. The one-argument overload keeps the layout's label.
        fun setPositiveListener(str: String, listener: OnClickListener): Builder {
            this.positiveStr = str
            this.positiveClickListener = listener
            return this
        }

        fun setCanceleable(cancal: Boolean): Builder {
            this.canceleable = cancal
            return this
        }

        fun dismiss() {
            dialog!!.dismiss()
        }

        // A second call reuses the same dialog but inflates a new layout, which replaces the
        // earlier content.
        fun create(): ResultTipDialog {
            if (dialog == null) {
                dialog = ResultTipDialog(context, R.style.InfoDialog)
            }
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_reslut_tip, null)
            tipImg = layout.findViewById(R.id.dialog_tip_img)
            titleText = layout.findViewById(R.id.dialog_tip_title_text)
            messageText = layout.findViewById(R.id.dialog_tip_msg_text)
            successBtn = layout.findViewById(R.id.dialog_tip_success_btn)
            // This content view is replaced by the setContentView call at the end of this method.
            dialog!!.addContentView(layout, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val lp = dialog!!.window!!.attributes
            // Width is 85% of the screen: 1080 px gives 918.
            lp.width = (ScreenUtils.getScreenWidth() * 0.85).toInt()

            dialog!!.window!!.attributes = lp
            dialog!!.setCanceledOnTouchOutside(canceleable)
            successBtn!!.setOnClickListener {
                // Builder.dismiss closes the dialog before the listener is called, so the listener
                // receives an already dismissed dialog.
                dismiss()
                if (positiveClickListener != null) {
                    positiveClickListener!!.onClick(dialog!!)
                }
            }
            if (null != positiveStr) {
                successBtn!!.text = positiveStr
            }
            if(imgRes!=0){
                tipImg?.visibility = View.VISIBLE
                tipImg?.setImageResource(imgRes)
            }else{
                tipImg?.visibility = View.GONE
            }

            // A null title hides its view. An empty string still shows it, blank.
            if (null != title) {
                titleText?.visibility = View.VISIBLE
                titleText?.setText(title, TextView.BufferType.NORMAL)
            }else{
                titleText?.visibility = View.GONE
            }
            if (null != message) {
                messageText?.visibility = View.VISIBLE
                messageText?.setText(message, TextView.BufferType.NORMAL)
            }else{
                messageText?.visibility = View.GONE
            }
            dialog!!.setContentView(layout)
            return dialog!!
        }
    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
