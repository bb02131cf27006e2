package com.dorritro.lib.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import kotlin.math.roundToInt

/**
 * SeekBar for a setting with a few levels (DDE: 0..4): when the touch ends, the thumb snaps to
 * the nearest level.
 */
class CommSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /**
     * Call when tracking stops; setting progress moves the thumb to the nearest level.
     */
    fun stopTrackTouchLevel() {
        val step = max.toFloat() / LEVELS
        // With max 100: step 25, progress 60 is 2.4 levels, rounded to 2, so 50; the result is
        // rounded back to an int for a max not divisible by 4.
        progress = ((progress / step).roundToInt() * step).roundToInt()
    }

    companion object {
        /** The number of steps between the lowest and highest level. */
        private const val LEVELS = 4
    }
}
