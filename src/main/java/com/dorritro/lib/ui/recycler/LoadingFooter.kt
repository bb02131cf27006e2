package com.dorritro.lib.ui.recycler

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dorritro.lib.ui.R
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The app's default SmartRefreshLayout footer: a LoadingView, which says "No more" instead once
 * the list has no more data.
 */
class LoadingFooter(context: Context) : SimpleComponent(context, null, 0), RefreshFooter {

    private val loadingView = LoadingView(context)

    init {
        // Full width, so the centred LoadingView sits in the middle of the list.
        addView(loadingView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Also called with false when more data can load again, so both views are set back, not only
     * hidden.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        loadingView.progressBar.visibility = if (noMoreData) View.GONE else View.VISIBLE
        loadingView.textView.setText(if (noMoreData) R.string.ui_no_more else R.string.ui_loading)
        // true tells SmartRefreshLayout this footer shows the no-more state itself.
        return true
    }
}
