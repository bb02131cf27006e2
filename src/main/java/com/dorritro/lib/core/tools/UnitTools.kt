package com.dorritro.lib.core.tools

import com.dorritro.lib.core.common.SharedManager

/**
 * Temperatures are kept in °C and shown in the unit the user chose (SharedManager temperature:
 * 1 °C, 0 °F).
 */
object UnitTools {

    /**
     * Any stored value other than 1 counts as °F. There, -10~55 °C shows as "(14~131°F)" after
     * rounding half up.
     */
    private fun isCelsius() = SharedManager.getTemperature() == 1

    /**
     * The unit follows the same stored value, so it always matches showUnitValue.
     */
    fun showUnit(): String = if (isCelsius()) "°C" else "°F"

    /** °C to the shown unit. */
    fun showUnitValue(celsius: Float): Float = if (isCelsius()) celsius else celsius * 1.8f + 32f

    /** The shown unit back to °C. */
    fun showToCValue(value: Float): Float = if (isCelsius()) value else (value - 32f) / 1.8f

    /** A °C range in the shown unit, as "(-10~55°C)". */
    fun showConfigC(minC: Int, maxC: Int): String =
        "(${NumberTools.scale(showUnitValue(minC.toFloat()), 0).toInt()}~${NumberTools.scale(showUnitValue(maxC.toFloat()), 0).toInt()}${showUnit()})"
}
