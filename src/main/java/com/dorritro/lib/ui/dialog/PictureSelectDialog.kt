/*
 * Builds a bottom-anchored selection sheet with up to two option rows and a cancel row, and
 * reports which row was tapped through one listener. The Builder setters only store labels, the
 * listener and the cancelable flag. create() then inflates the layout, binds those values and
 * wires the clicks, so every setter must run before create(). The Builder keeps the dialog it made
 * and reuses it on later create() calls, and its dismiss() needs create() to have run first.
 */
package com.dorritro.lib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.ui.R

class PictureSelectDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    /**
     * Receives 1 for the first item, 2 for the second item and 0 for the cancel row.
     */
    interface OnClickListener {
        fun onClick(position: Int)
    }

    class Builder(private val context: Context) {
        private var itemStr: String? = null
        private var itemStr2: String? = null
        private var cancelStr: String? = null
        private var itemText: TextView? = null
        private var itemText2: TextView? = null
        private var cancalBtn: TextView? = null
        private var positiveClickListener: OnClickListener? = null
        /**
         * Null until the first create(). After that it is kept, so later create() calls bind a
         * freshly inflated layout onto the same dialog.
         */
        var dialog: PictureSelectDialog? = null
        private var canceleable = true

        fun setItemStr(str: String): Builder {
            itemStr = str
            return this
        }

        fun setItemStr(strRes: Int): Builder {
            itemStr = context.getString(strRes)
            return this
        }

        fun setItemStr2(str2: String): Builder {
            itemStr2 = str2
            return this
        }

        fun setItemStr2(strRes: Int): Builder {
            itemStr2 = context.getString(strRes)
            return this
        }

        fun setPositiveListener(listener: OnClickListener): Builder {
            this.positiveClickListener = listener
            return this
        }

        /**
         * The string given here becomes the cancel row's label, not an option label; the one
         * listener serves all three rows.
         */
        fun setPositiveListener(str: String, listener: OnClickListener): Builder {
            this.cancelStr = str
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

        /**
         * Each call inflates a new layout and finds the three views again, so the stored setter
         * values are applied anew to those views.
         */
        fun create(): PictureSelectDialog {
            if (dialog == null)
                dialog = PictureSelectDialog(context, R.style.ui_SelectBottomDialog)
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val itemView = inflater.inflate(R.layout.ui_dialog_select_tools, null)
            itemText = itemView.findViewById(R.id.ui_dialog_select_item_btn)
            itemText2 = itemView.findViewById(R.id.ui_dialog_select_item2_btn)
            cancalBtn = itemView.findViewById(R.id.ui_dialog_select_cancel_btn)
            dialog!!.addContentView(itemView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val layoutParams = itemView.layoutParams
            // Sets the inflated root to the full display width so the sheet spans the screen.
            layoutParams.width = context.resources.displayMetrics.widthPixels
            itemView.setLayoutParams(layoutParams)
            // If any window setup here throws, the error is only logged, and the dialog still gets
            // its views and click handlers.
            try {
                dialog!!.window!!.setGravity(Gravity.BOTTOM)
                dialog!!.window!!.setWindowAnimations(R.style.ui_SelectBottomDialog_Animation)
                val attrs = dialog!!.window!!.attributes
                attrs.width = ScreenUtils.getScreenWidth()
                dialog!!.window!!.attributes = attrs
            } catch (e: Exception) {
                XLog.e("error:" + e.message)
            }
            // Each row dismisses before it notifies, and with no listener set a tap only closes
            // the sheet.
            itemText!!.setOnClickListener {
                dismiss()
                positiveClickListener?.onClick(1)
            }
            itemText2!!.setOnClickListener {
                dismiss()
                positiveClickListener?.onClick(2)
            }
            cancalBtn!!.setOnClickListener {
                dismiss()
                positiveClickListener?.onClick(0)
            }
            if (this.cancelStr != null) {
                cancalBtn!!.text = cancelStr
            }
            // A row with no stored label is set to GONE, so with neither label only the cancel row
            // shows.
            if (itemStr != null) {
                itemText?.visibility = View.VISIBLE
                itemText?.setText(itemStr, TextView.BufferType.NORMAL)
            }else {
                itemText?.visibility = View.GONE
            }
            if (itemStr2 != null) {
                itemText2?.visibility = View.VISIBLE
                itemText2?.setText(itemStr2, TextView.BufferType.NORMAL)
            }else {
                itemText2?.visibility = View.GONE
            }
            dialog!!.setCancelable(canceleable)
            dialog!!.setContentView(itemView)
            return dialog!!
        }
    }

}
