/*
 * Shows an update prompt that cannot be cancelled, with a do-not-remind toggle, a cancel action
 * and a download action, and it records the user's choices in SharedManager. onCreate inflates the
 * layout and sends all three clicks to onClick. onClick tells them apart by comparing the clicked
 * view with each one looked up again in contentView.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R
import com.dorritro.lib.core.common.SharedManager

class UpTipsDialog : Dialog, View.OnClickListener{
     private val context : Context
     private lateinit var contentView : View
     /**
      * Invoked only after a download tap, once the dialog has been dismissed.
      */
     var onDownloadListener : (() -> Unit)? = null

    constructor(context: Context) : super(context, R.style.InfoDialog){
        this.context = context
    }

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         // Neither the back key nor a touch outside can close the dialog, so the user must choose
         // cancel or download.
         setCancelable(false)
         setCanceledOnTouchOutside(false)
         val inflater = LayoutInflater.from(context)
         contentView = inflater.inflate(R.layout.dialog_up_tips, null)
         contentView.findViewById<LinearLayout>(R.id.ll_not_tips).setOnClickListener(this)
         contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
         contentView.findViewById<TextView>(R.id.tv_download).setOnClickListener(this)

         setContentView(contentView)
         val dialogWindow = this.window
         if (dialogWindow != null) {
             val lp = dialogWindow.attributes
             // Sets the width to 84% of the screen width. For example, 1080 * 0.84 = 907.2, which
             // is truncated to 907 px.
             lp.width = (ScreenUtils.getScreenWidth() * 0.84f).toInt()
             lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
             dialogWindow.attributes = lp
         }
     }

    override fun onClick(v: View?) {
        if (v == contentView.findViewById<LinearLayout>(R.id.ll_not_tips)){
            // Each tap flips the icon's selected state and saves the new value, so the stored flag
            // always follows the icon.
            contentView.findViewById<ImageView>(R.id.iv_not_tips).isSelected = !contentView.findViewById<ImageView>(R.id.iv_not_tips).isSelected
            SharedManager.setNeverTipUp(contentView.findViewById<ImageView>(R.id.iv_not_tips).isSelected)
        }else if (v == contentView.findViewById<TextView>(R.id.tv_cancel)){
            dismiss()
            // Cancel and download both save the current time when tapped. Only download goes on to
            // invoke the listener.
            SharedManager.setLastUpTisMillis(System.currentTimeMillis())
        }else if (v == contentView.findViewById<TextView>(R.id.tv_download)){
            dismiss()
            SharedManager.setLastUpTisMillis(System.currentTimeMillis())
            onDownloadListener?.invoke()
        }
    }
}
