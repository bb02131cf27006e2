/*
 * Builds a modal dialog that shows an optional HTML message, a level seek bar and up to two
 * buttons, and reports the chosen level to callers. The nested Builder collects text, callbacks
 * and level values through chained setters. create() then inflates the layout, sizes the window
 * from the screen width and orientation, and wires the views to those stored values. The seek
 * bar's callback writes into the builder's levelCurrent, which the positive button later passes to
 * its event. The back key is swallowed, so only the buttons, or an outside touch when enabled,
 * close it.
 */
package com.dorritro.lib.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Service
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
import com.dorritro.lib.ui.widget.SeekbarLevelView

class SeekLevelDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    //屏蔽返回键
    override fun onBackPressed() {

    }

    //借助Builder类来实现Dialog，而且这个Dialog与普通的Dialog会有不同的样式表现。
    class Builder(context: Context) {
        /**
         * Set only by the init block from the constructor argument; every string-resource setter
         * and create() dereference it with !!.
         */
        private var context: Context? = null
        private var message //dialog要显示的内容
                : Spanned? = null
        private var positiveStr //确定按键显示的内容
                : String? = null
        private var positiveEvent //确定按键的事件，这里不是监听器。
                : ((Int) -> Unit)? = null
        private var cancelStr //取消按键显示的内容
                : String? = null
        private var cancelEvent //取消按键的事件
                : (() -> Unit)? = null
        /**
         * Only drives setCanceledOnTouchOutside in create(); the back key stays blocked either
         * way.
         */
        private var canceled = false //是否可被用户取消。
        /**
         * Kept across calls: create() builds it only when null, so a second create() reuses the
         * same dialog and adds a freshly inflated view to it.
         */
        var dialog //当前需要显示的dialog
                : SeekLevelDialog? = null
        private var messageText: TextView? = null //布局View
        private var successBtn: Button? = null //布局View
        private var cancelBtn: Button? = null //布局View
        private lateinit var seekbar: SeekbarLevelView //布局View
        private var level = 1 //进度级数
        /**
         * Starting level given to the seek bar, then overwritten by each seek bar level change;
         * the positive button reports its value at click time.
         */
        private var levelCurrent = 0 //当前进度
        private var listener : ((Int) -> Unit)? = null //进度变化回调
        /**
         * The string is parsed as HTML in legacy mode, so tags such as b become styled spans.
         */
        fun setMessage(message: String): Builder {
            this.message = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            return this
        }

        fun setMessage(message: Spanned): Builder {
            this.message = message
            return this
        }

        /**
         * Resolves the resource through context and parses it as HTML, like the String overload.
         */
        fun setMessage(message: Int): Builder {
            this.message = HtmlCompat.fromHtml(context!!.getString(message), HtmlCompat.FROM_HTML_MODE_LEGACY)
            return this
        }

        //正向按钮，点击时关闭dialog。
        fun setPositiveListener(strRes: Int): Builder {
            return setPositiveListener(context!!.getString(strRes), null)
        }

        fun setPositiveListener(str: String): Builder {
            return setPositiveListener(str, null)
        }

        fun setPositiveListener(strRes: Int, event: ((Int) -> Unit)? = null): Builder {
            return setPositiveListener(context!!.getString(strRes), event)
        }

        /**
         * The positive overloads end here; a null event means the button only dismisses.
         */
        fun setPositiveListener(str: String, event: ((Int) -> Unit)? = null): Builder {
            positiveStr = str
            positiveEvent = event
            return this
        }

        fun setCancelListener(strRes: Int): Builder {
            return setCancelListener(strRes, null)
        }

        fun setCancelListener(str: String): Builder {
            return setCancelListener(str, null)
        }

        fun setCancelListener(strRes: Int, event: (() -> Unit)? = null): Builder {
            return setCancelListener(context!!.getString(strRes), event)
        }

        /**
         * An empty or null str hides the cancel button in create(), so setting text is what makes
         * the button appear.
         */
        fun setCancelListener(str: String, event: (() -> Unit)? = null): Builder {
            cancelStr = str
            cancelEvent = event
            return this
        }

        fun setCanceled(canceled: Boolean): Builder {
            this.canceled = canceled
            return this
        }

        fun setLevel(level: Int):Builder{
            this.level = level
            return this
        }

        fun setLevelCurrent(levelCurrent: Int):Builder{
            this.levelCurrent = levelCurrent
            return this
        }

        fun setListener(event: ((Int) -> Unit)? = null):Builder{
            this.listener = event
            return this
        }

        /**
         * Only valid after create() has run, since dialog is dereferenced with !!.
         */
        fun dismiss(){
            dialog!!.dismiss()
        }

        //生成dialog
        @SuppressLint("InflateParams")
        fun create(): SeekLevelDialog {
            if (dialog == null) {
                //设置它的样式
                dialog = SeekLevelDialog(
                    context!!,
                    R.style.InfoDialog
                )
            }
            val inflater = context!!.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent; the layout params passed to addContentView below give its
            // size.
            val v = inflater.inflate(R.layout.dialog_seek_level, null) //这里对应的UI布局文件，向下面View赋值的前提。
            messageText = v.findViewById(R.id.dialog_tip_msg_text)
            successBtn = v.findViewById(R.id.dialog_tip_success_btn)
            cancelBtn = v.findViewById(R.id.dialog_tip_cancel_btn)
            seekbar = v.findViewById(R.id.dialog_seekbar)

            //此处是解决小屏手机Dialog显示不全问题，按屏幕宽度的比例设置Dialog宽度。
            dialog!!.addContentView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Both branches read the same ScreenUtils width, and only the ratio depends on
            // orientation. For example, 1080 px in portrait gives 1080 × 0.85 = 918 px, and 2400
            // px in landscape gives 2400 × 0.35 = 840 px.
            val attr = dialog!!.window!!.attributes
            val width: Int //记录手机屏幕宽度。
            val ratio: Double //Dialog的大小与手机大小的比例。
            if (context!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratio = 0.85 //竖屏时占85%
                width = ScreenUtils.getScreenWidth()
            } else {
                ratio = 0.35 //横屏时占35%
                width = ScreenUtils.getScreenWidth()
            }
            attr.width = (width * ratio).toInt()
            dialog!!.window!!.setAttributes(attr)
            if (canceled) {
                dialog!!.setCanceledOnTouchOutside(true)
            } else {
                dialog!!.setCanceledOnTouchOutside(false)
            }

            //页面 填充数据
            successBtn!!.setOnClickListener {
                // The dialog is dismissed before the event runs, and the event receives the latest
                // levelCurrent.
                dismiss()
                if (positiveEvent != null) {
                    positiveEvent!!.invoke(levelCurrent)
                }
            }
            cancelBtn!!.setOnClickListener {
                dismiss()
                if (cancelEvent != null) {
                    cancelEvent!!.invoke()
                }
            }
            // A null positiveStr leaves whatever text the layout gives the button.
            if (positiveStr != null) {
                successBtn!!.text = positiveStr
            }
            if (!TextUtils.isEmpty(cancelStr)) {
                cancelBtn!!.visibility = View.VISIBLE
                cancelBtn!!.text = cancelStr
            } else {
                cancelBtn!!.visibility = View.GONE
                cancelBtn!!.text = ""
            }
            // A null message collapses the text view with GONE, so no empty gap shows above the
            // seek bar.
            if (message != null) {
                messageText?.visibility = View.VISIBLE
                messageText?.setText(message, TextView.BufferType.NORMAL)
            } else {
                messageText?.visibility = View.GONE
            }

            //seekbar 填充，调用SeekbarLevelView里面的方法
            seekbar.setLevel(level)
            seekbar.setCurrentLevel(levelCurrent)
            // Updating levelCurrent here links seek bar changes to the value the positive button
            // sends; the optional listener also hears each change as it happens.
            seekbar.onLevelListener { level ->
                levelCurrent = level
                if (listener != null) {
                    listener!!.invoke(level)
                }
            }

            dialog!!.setContentView(v)
            return dialog!!
        }

        /**
         * Runs after the field initializers above, so context is non-null before any setter is
         * called.
         */
        init {
            this.context = context
        }
    }
}
