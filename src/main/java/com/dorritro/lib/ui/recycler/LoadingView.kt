/*
 * Builds a row with a spinner, an 8 dp gap and a text label, centred and at least 48 dp tall. The
 * label starts with the loading text in the third font colour.
 */
package com.dorritro.lib.ui.recycler

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.dorritro.lib.ui.R

/**
 * Load-more footer content: a spinner and a "Loading…" label, shown through RefreshFooterWrapper
 * or LoadingFooter.
 */
class LoadingView(context: Context) : LinearLayout(context) {

    /**
     * Public, together with textView, so that LoadingFooter can hide the spinner and change the
     * label once there is no more data.
     */
    val progressBar = ProgressBar(context)
    val textView = TextView(context).apply {
        setText(R.string.ui_loading)
        setTextColor(ContextCompat.getColor(context, R.color.font_third_color))
    }

    init {
        gravity = Gravity.CENTER
        minimumHeight = SizeUtils.dp2px(48f)
        addView(progressBar, LayoutParams(SizeUtils.dp2px(20f), SizeUtils.dp2px(20f)).apply { marginEnd = SizeUtils.dp2px(8f) })
        addView(textView)
    }
}
