package com.dorritro.lib.ui.transform

import android.view.View

/**
 * Changes an item of a HorizontalItemView as it scrolls. position is the item's distance from the
 * centre in item widths: 0 at the centre, -1 one item to the left, 1 one to the right.
 */
interface ItemTransformer {
    /**
     * position is fractional while scrolling: -0.5 is half an item left of the centre.
     */
    fun transformItem(item: View, position: Float)
}
