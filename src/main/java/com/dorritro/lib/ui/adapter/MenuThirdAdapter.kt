package com.dorritro.lib.ui.adapter

import android.content.Context
import com.dorritro.lib.ui.R

/**
 * The camera menu's pseudo-colour list; the codes are the palette numbers (1..5) that
 * IRSettingBean.pseudoColorMode holds.
 */
class MenuThirdAdapter(context: Context) : MenuItemAdapter(
    listOf(
        Item(R.string.ui_pseudo_1, 1, R.drawable.ui_pseudo_1),
        Item(R.string.ui_pseudo_2, 2, R.drawable.ui_pseudo_2),
        Item(R.string.ui_pseudo_3, 3, R.drawable.ui_pseudo_3),
        Item(R.string.ui_pseudo_4, 4, R.drawable.ui_pseudo_4),
        Item(R.string.ui_pseudo_5, 5, R.drawable.ui_pseudo_5),
    )
) {
    /**
     * Replaces any earlier listener; code is the palette number 1..5 of the tapped item.
     */
    fun setListener(listener: (position: Int, code: Int) -> Unit) {
        onItemClick = listener
    }

    /** -1 clears the selection. */
    fun selectedCode(code: Int) = select(code)
}
