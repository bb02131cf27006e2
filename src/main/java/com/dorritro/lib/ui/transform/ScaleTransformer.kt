package com.dorritro.lib.ui.transform

import android.view.View
import kotlin.math.abs

/**
 * Full size at the centre, shrinking linearly to minScale one item width away.
 */
class ScaleTransformer private constructor(private val minScale: Float) : ItemTransformer {

    override fun transformItem(item: View, position: Float) {
        // Beyond one item width the scale stays at minScale; with minScale 0.8, position 0.5 gives
        // 0.9.
        val scale = 1f - (1f - minScale) * abs(position).coerceAtMost(1f)
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        /**
         * Used when setMinScale is never called.
         */
        private var minScale = 0.8f

        fun setMinScale(scale: Float): Builder {
            minScale = scale
            return this
        }

        fun build(): ScaleTransformer = ScaleTransformer(minScale)
    }
}
