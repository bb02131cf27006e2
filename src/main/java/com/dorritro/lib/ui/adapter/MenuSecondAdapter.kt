package com.dorritro.lib.ui.adapter

import android.content.Context
import com.dorritro.lib.ui.R

/**
 * The camera menu's fence list: point (1), line (2), area (3) and clear (4).
 */
class MenuSecondAdapter(context: Context) : MenuItemAdapter(
    listOf(
        Item(R.string.ui_fence_point, 1, R.drawable.ic_item_point_grey_svg, R.drawable.ic_item_point_svg),
        Item(R.string.ui_fence_line, 2, R.drawable.ic_item_line_grey_svg, R.drawable.ic_item_line_svg),
        Item(R.string.ui_fence_area, 3, R.drawable.ic_item_area_grey_svg, R.drawable.ic_item_area_svg),
        Item(R.string.ui_fence_clear, 4, R.drawable.ui_ic_clear_grey_svg, R.drawable.ui_ic_clear_svg),
    )
) {
    /** The selected fence code, -1 when none is. */
    val selected: Int
        get() = if (selectedCode == Int.MIN_VALUE) -1 else selectedCode

    /**
     * Called after the item is selected, so selected already holds the tapped code. A tap on clear
     * (4) selects it like any other.
     */
    fun setListener(listener: (position: Int, code: Int) -> Unit) {
        onItemClick = listener
    }

    /** -1 clears the selection. */
    fun selected(code: Int) = select(code)
}
