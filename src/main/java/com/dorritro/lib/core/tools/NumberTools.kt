package com.dorritro.lib.core.tools

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object NumberTools {

    /** value rounded half up to the given number of decimals. */
    fun scale(value: Float, decimals: Int): Float =
        BigDecimal(value.toString()).setScale(decimals, RoundingMode.HALF_UP).toFloat()

    /** value with two decimals, as "0.95". */
    fun to02(value: Float): String = String.format(Locale.ENGLISH, "%.2f", scale(value, 2))
}
