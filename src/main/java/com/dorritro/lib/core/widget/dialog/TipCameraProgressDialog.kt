/*
 * Builds a fixed progress dialog for the camera from a layout, with a Builder that only controls
 * whether touches outside close it. create() makes the dialog or reuses it and inflates the
 * layout. It then sets the width according to the screen orientation and returns the dialog.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup

import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R

class TipCameraProgressDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Helper class for creating a custom dialog
     */
    class Builder(private val context: Context) {

        // Set by create(). dismiss() needs it to be non-null.
        var dialog: TipCameraProgressDialog? = null
        private var canceleable: Boolean = true

        fun setCanceleable(cancel: Boolean): Builder {
            this.canceleable = cancel
            return this
        }

        fun dismiss() {
            dialog!!.dismiss()
        }

        // A second call reuses the dialog and replaces its content with a newly inflated layout.
        fun create(): TipCameraProgressDialog {
            if (dialog == null) {
                dialog = TipCameraProgressDialog(context, R.style.InfoDialog)
            }
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_tip_camera_progress, null)
            dialog!!.addContentView(layout, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val lp = dialog!!.window!!.attributes
            // Portrait uses 52% of the screen width and other orientations use 35%: a 1000 px
            // width gives 520 or 350.
            lp.width = (ScreenUtils.getScreenWidth()*
                    if ((context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) 0.52 else 0.35).toInt()

            dialog!!.window!!.attributes = lp
            // Only touches outside the dialog are affected; setCancelable is not called.
            dialog!!.setCanceledOnTouchOutside(canceleable)

            dialog!!.setContentView(layout)
            return dialog!!
        }
    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
