/*
 * Sets the thermal_recycler menu's rotateStats to 411 without resetting any defaults.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

internal fun BaseThermalActivity.setRotateStats411() {
    findViewById<MenuSecondView>(R.id.thermal_recycler).rotateStats = 411
}
