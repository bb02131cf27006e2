/*
 * Shows a dialog where the user picks one of three rows and reports the pick as an index 1, 2 or
 * 3. The nested Builder gathers the title, button texts, initial selection, outside-touch cancel
 * flag and callbacks through chained setters. create() then inflates the layout, sizes the window
 * from the screen width and orientation, and wires the buttons and rows. updateUI is the one place
 * that restyles the rows and stores selectItemIndex, which the confirm button later hands to the
 * positive callback. create() must run before dismiss(), because dismiss dereferences the dialog
 * that create builds.
 */
package com.dorritro.lib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.ui.R

class DataSelectDialog : Dialog {
    constructor(context: Context) : super(context)
    /**
     * The Builder uses this constructor to apply R.style.InfoDialog.
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(private val context: Context) {

        private lateinit var firstLay:View
        private lateinit var titleText: TextView
        private lateinit var successBtn: Button
        private lateinit var cancelBtn: Button

        private lateinit var radioItem1 : View
        private lateinit var radioItem2: View
        private lateinit var radioItem3: View
        private lateinit var text1: TextView
        private lateinit var text2: TextView
        private lateinit var text3: TextView
        private lateinit var img1: ImageView
        private lateinit var img2: ImageView
        private lateinit var img3: ImageView

        private var title: String? = null
        // This is the row preselected by create() through updateUI, 1 by default. A value outside
        // 1..3 leaves every row unhighlighted but still becomes selectItemIndex and enables the
        // confirm button.
        private var select = 1
        private var positiveStr: String? = null
        private var cancelStr: String? = null
        private var canceleable = true
        // This is created lazily by create() and reused by any later call on the same Builder.
        var dialog: DataSelectDialog? = null
        private var positiveClickListener: ((select: Int) -> Unit)? = null
        private var cancelClickListener: (() -> Unit)? = null
        // Only updateUI writes this, so it stays 0 until create() has run.
        private var selectItemIndex = 0

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitle(titleRes: Int): Builder {
            this.title = context.getString(titleRes)
            return this
        }

        fun setSelect(select: Int): Builder {
            this.select = select
            return this
        }

        // Passing null here replaces any callback set earlier, not just the button text.
        fun setPositiveListener(strRes: Int): Builder {
            return setPositiveListener(context.getString(strRes), null)
        }

        // Sets only the callback, so a label set earlier is kept.
        fun setPositiveListener(onClickListener: ((select: Int) -> Unit)?): Builder {
            this.positiveClickListener = onClickListener
            return this
        }

        fun setPositiveListener(strRes: Int, onClickListener: ((select: Int) -> Unit)?): Builder {
            return setPositiveListener(context.getString(strRes), onClickListener)
        }

        fun setPositiveListener(str: String, onClickListener: ((select: Int) -> Unit)?): Builder {
            this.positiveStr = str
            this.positiveClickListener = onClickListener
            return this
        }

        fun setCancelListener(onClickListener: (() -> Unit)?): Builder {
            this.cancelClickListener = onClickListener
            return this
        }

        // The default null listener means that setting only a label also clears a callback set
        // earlier.
        fun setCancelListener(strRes: Int, onClickListener: (() -> Unit)? = null)
                : Builder {
            return setCancelListener(context.getString(strRes), onClickListener)
        }

        fun setCancelListener(str: String, onClickListener: (() -> Unit)? = null): Builder {
            this.cancelStr = str
            this.cancelClickListener = onClickListener
            return this
        }

        // This only feeds setCanceledOnTouchOutside in create(). The back key is not changed here.
        fun setCanceleable(cancel: Boolean): Builder {
            this.canceleable = cancel
            return this
        }

        // Throws a NullPointerException if create() has not been called yet.
        fun dismiss() {
            dialog!!.dismiss()
        }

        fun create(): DataSelectDialog {
            if (dialog == null) {
                dialog = DataSelectDialog(context, R.style.InfoDialog)
            }

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val contentView = inflater.inflate(R.layout.dialog_data_select, null)
            firstLay = contentView.findViewById(R.id.dialog_monitor_first_lay)
            titleText = contentView.findViewById(R.id.dialog_monitor_title_text)
            successBtn = contentView.findViewById(R.id.dialog_monitor_success_btn)
            cancelBtn = contentView.findViewById(R.id.dialog_monitor_cancel_btn)
            // The button starts disabled and is enabled by updateUI, which create() calls further
            // down, so it is enabled before the dialog is shown.
            successBtn.isEnabled = false
            radioItem1 = contentView.findViewById(R.id.dialog_point_lay)
            radioItem2 = contentView.findViewById(R.id.dialog_line_lay)
            radioItem3 = contentView.findViewById(R.id.dialog_area_lay)
            text1 = contentView.findViewById(R.id.dialog_point_text)
            text2 = contentView.findViewById(R.id.dialog_line_text)
            text3 = contentView.findViewById(R.id.dialog_area_text)
            img1 = contentView.findViewById(R.id.dialog_point_img)
            img2 = contentView.findViewById(R.id.dialog_line_img)
            img3 = contentView.findViewById(R.id.dialog_area_img)


            firstLay.visibility = View.VISIBLE
            successBtn.visibility = View.VISIBLE

            dialog!!.addContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))

            val layoutParams: WindowManager.LayoutParams = dialog!!.window!!.attributes
            val ratio: Double
            // The width is a fraction of the screen width. For example, a 1080 px portrait width
            // gives 1080 × 0.85 = 918 px, and a 2340 px landscape width gives 2340 × 0.35 = 819
            // px.
            ratio = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                0.85
            } else {
                0.35
            }
            layoutParams.width = (ScreenUtils.getScreenWidth() * ratio).toInt()
            dialog!!.window!!.attributes = layoutParams

            dialog!!.setCanceledOnTouchOutside(canceleable)
            // The dialog is dismissed before the callback runs. The callback receives the row last
            // chosen by updateUI, either the initial select value or a clicked row.
            successBtn.setOnClickListener {
                dismiss()
                positiveClickListener?.invoke(selectItemIndex)
            }

            // Dismisses first, then runs the callback set with setCancelListener, if any.
            cancelBtn.setOnClickListener {
                dismiss()
                cancelClickListener?.invoke()
            }

            //确定按钮如果有文案，则使用传过来的文案。如果没有传文案，则采用默认文案
            if(positiveStr != null) {
                successBtn.text = positiveStr
            }
            if (cancelStr != null) {
                cancelBtn.text = cancelStr
            }

            // With no title, the title view is removed from the layout instead of showing empty
            // text.
            if (title != null) {
                titleText.visibility = View.VISIBLE
                titleText.setText(title, TextView.BufferType.NORMAL)
            } else {
                titleText.visibility = View.GONE
            }

            // This applies the initial selection before any row is tapped, which also enables the
            // confirm button.
            updateUI(select)

            // Each row maps to a fixed index, in the order point, line, area, matching the view
            // ids.
            radioItem1.setOnClickListener {
                updateUI(1)
            }
            radioItem2.setOnClickListener {
                updateUI(2)
            }
            radioItem3.setOnClickListener {
                updateUI(3)
            }

            dialog!!.setContentView(contentView)
            return dialog!!
        }

        // The chosen row gets white text, the coloured icon and the activated state. The other two
        // rows get the third font colour and grey icons. The index is recorded for the confirm
        // callback.
        private fun updateUI(index:Int) {
            var color = ContextCompat.getColor(context,R.color.white)
            var blackColor = ContextCompat.getColor(context,R.color.font_third_color)
            text1.setTextColor(if(index == 1) color else blackColor)
            text2.setTextColor(if(index == 2) color else blackColor)
            text3.setTextColor(if(index == 3) color else blackColor)
            img1.setImageResource(if(index == 1) R.drawable.ic_item_point_svg else R.drawable.ic_item_point_grey_svg)
            img2.setImageResource(if(index == 2) R.drawable.ic_item_line_svg else R.drawable.ic_item_line_grey_svg)
            img3.setImageResource(if(index == 3) R.drawable.ic_item_area_svg else R.drawable.ic_item_area_grey_svg)
            radioItem1.setActivated(index == 1)
            radioItem2.setActivated(index == 2)
            radioItem3.setActivated(index == 3)
            selectItemIndex = index
            // Once any selection is applied, confirm stays enabled. Nothing here disables it
            // again.
            successBtn.setEnabled(true)
        }
    }

    interface OnClickListener {
        fun onClick(select: Int)
    }
}
