/*
 * Builds a two-step dialog for picking one of three items, each shown as a text and an icon, and
 * reports the picked item's number to a caller listener. The Builder collects titles, button texts
 * and listeners through chained setters; create() then inflates the layout, looks up the views,
 * wires the clicks and sizes the window. Tapping an item calls updateUI, which stores the pick in
 * selectItemIndex and enables the step button. That button flips the `step` field between the two
 * panes, and the select or cancel button closes the dialog and passes selectItemIndex to its
 * listener.
 */
package com.dorritro.lib.ui.dialog

import android.annotation.SuppressLint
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

/**
 * Adds no behaviour to Dialog; content and clicks are all set up by Builder.create().
 */
class MonitorSelectDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(private val context: Context) {

        private var title: String? = null
        private var positiveStr: String? = null
        private var cancelStr: String? = null
        private var positiveClickListener: OnClickListener? = null
        private var cancelClickListener: OnClickListener? = null
        // Starts as null and is made on the first create(); later create() calls reuse the same
        // dialog and inflate a fresh layout into it.
        var dialog: MonitorSelectDialog? = null
        // Passed to setCanceledOnTouchOutside in create(), so a change after create() has no
        // effect until create() runs again.
        private var canceleable = true

        private var step = 1     //当前步骤，取值 1 或 2

        private lateinit var secondLay:View
        private lateinit var firstLay: View

        private lateinit var titleText:TextView

        private lateinit var successBtn: Button
        private lateinit var cancelBtn: Button
        private lateinit var selectBtn: Button

        private lateinit var radioItem1: View
        private lateinit var radioItem2: View
        private lateinit var radioItem3: View

        private lateinit var text1: TextView
        private lateinit var text2: TextView
        private lateinit var text3: TextView

        private lateinit var img1: ImageView
        private lateinit var img2: ImageView
        private lateinit var img3: ImageView

        // Holds 0 until the user taps an item, then 1, 2 or 3 as set by updateUI; both listeners
        // receive this value.
        private var selectItemIndex = 0

        //对话框标题
        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        //对话框标题
        fun setTitle(titleRes: Int): Builder {
            this.title = context.getString(titleRes)
            return this
        }

        //按钮
        fun setPositiveListener(
                strRes: Int
        ): Builder {
            // Sets only the text; the listener is reset to null, so the select button will then
            // just close the dialog.
            return setPositiveListener(context.getString(strRes), null)
        }

        //按钮
        fun setPositiveListener(
            listener: OnClickListener
        ): Builder {
            this.positiveClickListener = listener
            return this
        }

        //按钮
        fun setPositiveListener(
            strRes: Int,
            listener: OnClickListener?
        ): Builder {
            return setPositiveListener(context.getString(strRes), listener)
        }

        //按钮
        fun setPositiveListener(
            str: String,
            listener: OnClickListener?
        ): Builder {
            this.positiveStr = str
            this.positiveClickListener = listener
            return this
        }

        //取消事件
        fun setCancelListener(listener: OnClickListener): Builder {
            this.cancelClickListener = listener
            return this
        }

        //按钮
        fun setCancelListener(
            strRes: Int
        ): Builder {
            return setCancelListener(context.getString(strRes))
        }

        //按钮
        fun setCancelListener(
            str: String
        ): Builder {
            // Uses a listener that does nothing, so the cancel button still closes the dialog but
            // reports nothing.
            return setCancelListener(str, object : OnClickListener {
                override fun onClick(select: Int) {
                }
            })
        }

        //按钮
        fun setCancelListener(
            strRes: Int,
            listener: OnClickListener
        ): Builder {
            return setCancelListener(context.getString(strRes), listener)
        }

        //按钮
        fun setCancelListener(
            str: String,
            listener: OnClickListener
        ): Builder {
            this.cancelStr = str
            this.cancelClickListener = listener
            return this
        }

        //点击外部是否可取消
        fun setCanceleable(cancal: Boolean): Builder {
            canceleable = cancal
            return this
        }

        /**
         * 取消对话框
         */
        fun dismiss() {
            // Throws if called before create(), because dialog is still null then.
            dialog!!.dismiss()
        }

        //创建
        @SuppressLint("InflateParams")
        fun create(): MonitorSelectDialog {
            if (dialog == null) {
                dialog = MonitorSelectDialog(context, R.style.InfoDialog)
            }
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A new layout is inflated on every create(), so the view fields below always point to
            // the latest layout.
            val layout = inflater.inflate(R.layout.dialog_monitor_select, null)
            firstLay = layout.findViewById(R.id.dialog_monitor_first_lay)
            secondLay = layout.findViewById(R.id.dialog_monitor_second_lay)

            titleText = layout.findViewById(R.id.dialog_monitor_title_text)

            successBtn = layout.findViewById(R.id.dialog_monitor_success_btn)
            cancelBtn = layout.findViewById(R.id.dialog_monitor_cancel_btn)
            selectBtn = layout.findViewById(R.id.dialog_monitor_select_btn)
            // Stays disabled until updateUI runs, so step 2 cannot be reached before an item is
            // chosen.
            successBtn.isEnabled = false

            radioItem1 = layout.findViewById(R.id.dialog_point_lay)
            radioItem2 = layout.findViewById(R.id.dialog_line_lay)
            radioItem3 = layout.findViewById(R.id.dialog_area_lay)

            text1 = layout.findViewById(R.id.dialog_point_text)
            text2 = layout.findViewById(R.id.dialog_line_text)
            text3 = layout.findViewById(R.id.dialog_area_text)

            img1 = layout.findViewById(R.id.dialog_point_img)
            img2 = layout.findViewById(R.id.dialog_line_img)
            img3 = layout.findViewById(R.id.dialog_area_img)

            firstLay.visibility = View.VISIBLE
            secondLay.visibility = View.GONE
            step = 1

            successBtn.visibility = View.VISIBLE
            cancelBtn.visibility = View.GONE

            dialog!!.addContentView(
                    layout, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            )
            val attr: WindowManager.LayoutParams = dialog!!.window!!.attributes
            // Sets the window width from the screen width, for example 1080 px wide in portrait
            // gives 1080 × 0.85 = 918 px, and 2400 px wide in landscape gives 2400 × 0.35 = 840
            // px.
            val scale = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 0.85 else 0.35
            attr.width = (ScreenUtils.getScreenWidth() * scale).toInt()
            dialog!!.window!!.attributes = attr
            dialog!!.setCanceledOnTouchOutside(canceleable)

            // The same button moves forward from step 1 and back from step 2; the `step` field
            // decides which branch runs.
            successBtn.setOnClickListener {

               if (step == 1){
                   firstLay.visibility = View.GONE
                   secondLay.visibility = View.VISIBLE
                   cancelBtn.visibility = View.VISIBLE

                   titleText.text = context.getString(R.string.select_monitor_type_step2)
                   successBtn.text = context.getString(R.string.select_monitor_return)
                   // Falls back to the app_cancel string when no cancel text was given.
                   cancelBtn.text = cancelStr ?: context.getString(R.string.app_cancel)

                   step = 2
               }else if (step == 2){
                   // Going back puts the title and button texts to fixed strings, so a custom
                   // positiveStr or title set through the Builder is not shown again after a round
                   // trip.
                   firstLay.visibility = View.VISIBLE
                   secondLay.visibility = View.GONE
                   cancelBtn.visibility = View.GONE

                   titleText.text = context.getString(R.string.select_monitor_type_step1)
                   successBtn.text = context.getString(R.string.app_confirm)
                   cancelBtn.text = context.getString(R.string.app_cancel)

                   step = 1
               }

            }

            // The cancel button is only visible in step 2, and step 2 can only be reached after a
            // pick, so the value passed here is 1, 2 or 3.
            cancelBtn.setOnClickListener {
                dismiss()
                cancelClickListener?.onClick(selectItemIndex)
            }

            // Closes first and then reports the current selectItemIndex; with no listener set, it
            // only closes.
            selectBtn.setOnClickListener {
                dismiss()
                positiveClickListener?.onClick(selectItemIndex)
            }

            // Sets only the first label of the step button; the step changes replace it.
            if (positiveStr != null) {
                successBtn.text = positiveStr
            }

            // When no title is given, the title view stays hidden even though the step changes
            // still write their texts into it.
            if (title != null) {   //追加弹窗Text
                titleText.visibility = View.VISIBLE
                titleText.setText(title, TextView.BufferType.NORMAL)
            } else {
                titleText.visibility = View.GONE
            }

            //UI更新
            radioItem1.setOnClickListener {
                // Each item passes its fixed number, 1, 2 or 3, and that number becomes
                // selectItemIndex.
                updateUI(1)
            }
            radioItem2.setOnClickListener {
                updateUI(2)
            }
            radioItem3.setOnClickListener {
                updateUI(3)
            }

            // Runs after the window width and listeners are set, and makes the inflated layout the
            // dialog's content.
            dialog!!.setContentView(layout)
            return dialog!!
        }

        // Works like a radio group: the item equal to index gets the white text, the coloured icon
        // and the activated state, and the other two get the grey look. For example, updateUI(2)
        // makes only the second item look selected. It must run after create(), because it uses
        // the lateinit views.
        private fun updateUI(index: Int){
            val checkTextColor = ContextCompat.getColor(context, R.color.white)
            val unCheckTextColor = ContextCompat.getColor(context, R.color.font_third_color)

            text1.setTextColor(if (index == 1) checkTextColor else unCheckTextColor)
            text2.setTextColor(if (index == 2) checkTextColor else unCheckTextColor)
            text3.setTextColor(if (index == 3) checkTextColor else unCheckTextColor)

            img1.setImageResource(if (index == 1) R.drawable.ic_item_point_svg else R.drawable.ic_item_point_grey_svg)
            img2.setImageResource(if (index == 2) R.drawable.ic_item_line_svg else R.drawable.ic_item_line_grey_svg)
            img3.setImageResource(if (index == 3) R.drawable.ic_item_area_svg else R.drawable.ic_item_area_grey_svg)

            radioItem1.isActivated = (index == 1)
            radioItem2.isActivated = (index == 2)
            radioItem3.isActivated = (index == 3)

            selectItemIndex = index

            // Enables the step button once any item is picked; it is never disabled again for this
            // layout.
            successBtn.isEnabled = true
        }

    }

    /**
     * The value passed to onClick is the picked item's number, or 0 if nothing was picked.
     */
    interface OnClickListener {
        fun onClick(select: Int)
    }
}
