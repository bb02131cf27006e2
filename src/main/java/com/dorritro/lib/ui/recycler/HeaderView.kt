/*
 * Builds a fixed pull-to-refresh header: a 28 dp spinner centred in a frame at least 56 dp tall.
 * SizeUtils converts each size to pixels for the current screen density.
 */
package com.dorritro.lib.ui.recycler

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.blankj.utilcode.util.SizeUtils

/**
 * Pull-to-refresh header content: a spinner, shown through SmartRefreshLayout's RefreshHeaderWrapper.
 */
class HeaderView(context: Context) : FrameLayout(context) {
    init {
        minimumHeight = SizeUtils.dp2px(56f)
        addView(ProgressBar(context), LayoutParams(SizeUtils.dp2px(28f), SizeUtils.dp2px(28f), Gravity.CENTER))
    }
}
