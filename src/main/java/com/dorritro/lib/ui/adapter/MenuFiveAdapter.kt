package com.dorritro.lib.ui.adapter

import android.content.Context
import com.dorritro.lib.ui.R

/**
 * The camera menu's temperature range list; the codes are the gain selection the camera screen
 * applies: 1 high gain (normal range), 0 low gain (high range), -1 automatic.
 */
class MenuFiveAdapter(context: Context) : MenuItemAdapter(
    listOf(
        Item(R.string.ui_temp_normal, 1),
        Item(R.string.ui_temp_high, 0),
        Item(R.string.ui_temp_auto, -1),
    )
) {
    fun setListener(listener: (code: Int) -> Unit) {
        // The position is dropped, so callers get only the gain code.
        onItemClick = { _, code -> listener(code) }
    }

    /**
     * Pass 1, 0 or -1. Any other code selects nothing.
     */
    fun selected(code: Int) = select(code)
}
