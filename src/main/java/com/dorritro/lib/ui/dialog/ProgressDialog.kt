/*
 * Shows a non-cancelable progress-bar dialog whose progress and max properties write through to
 * the bar when they are assigned, and show() pushes both stored values again. The width is 80% of
 * the screen in portrait and 45% otherwise, so a 1080 px wide portrait screen gives 864 px.
 */
package com.dorritro.lib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.ui.R

class ProgressDialog(context: Context) : Dialog(context, R.style.InfoDialog) {

    var progress = 0
        set(value) {
            rootView.findViewById<ProgressBar>(R.id.progress_bar).progress = value
            field = value
        }

    var max = 100
        set(value) {
            rootView.findViewById<ProgressBar>(R.id.progress_bar).max = value
            field = value
        }

    /**
     * Inflated once at construction, so the property setters can reach the bar before onCreate
     * attaches this view.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(rootView)
        window?.attributes = window?.attributes?.apply {
            width = (ScreenUtils.getScreenWidth() * if (ScreenUtils.isPortrait()) 0.8 else 0.45).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun show() {
        super.show()
        //显示后再同步最大值和进度值
        rootView.findViewById<ProgressBar>(R.id.progress_bar).max = max
        rootView.findViewById<ProgressBar>(R.id.progress_bar).progress = progress
    }
}
