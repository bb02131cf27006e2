/*
 * Builder collects the message, image and close listener, and create pushes them into an inflated
 * layout. The close button dismisses the dialog and then calls the listener. create only builds
 * the dialog; the caller still has to call show on it.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R

/**
 * Message dialog: an optional image, a message and a close button, built through Builder.
 */
class MsgDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val context: Context) {
        private var message: String? = null
        private var imgRes = 0
        private var closeListener: OnClickListener? = null

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessage(message: Int): Builder {
            this.message = context.getString(message)
            return this
        }

        fun setImg(res: Int): Builder {
            imgRes = res
            return this
        }

        /** Runs after the close button has dismissed the dialog. */
        fun setCloseListener(listener: OnClickListener): Builder {
            closeListener = listener
            return this
        }

        fun create(): MsgDialog {
            val dialog = MsgDialog(context, R.style.InfoDialog)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_msg, null)
            val img = layout.findViewById<ImageView>(R.id.dialog_msg_img)
            // An image resource of 0 means none was set, so the image view is removed from the
            // layout instead of being left blank.
            if (imgRes != 0) img.setImageResource(imgRes) else img.visibility = View.GONE
            layout.findViewById<TextView>(R.id.dialog_msg_text).text = message
            // Dismiss runs before the listener. An outside touch cannot close the dialog. The back
            // key still cancels it by default, and then closeListener is not called.
            layout.findViewById<View>(R.id.dialog_msg_close).setOnClickListener {
                dialog.dismiss()
                closeListener?.onClick(dialog)
            }
            dialog.setContentView(layout)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.let {
                val lp = it.attributes
                // The width is 85% of the screen width, for example 918 px on a 1080 px screen.
                // The height is left as it was.
                lp.width = (ScreenUtils.getScreenWidth() * 0.85).toInt()
                it.attributes = lp
            }
            return dialog
        }
    }

    /**
     * The listener gets the dialog itself, so it can act on it after it has been dismissed.
     */
    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
