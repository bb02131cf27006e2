/*
 * Sets the thermal_recycler menu's rotateStats to 410, then resets its second-level menu to its
 * defaults.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

internal fun BaseThermalActivity.setRotateStats410Default() {
    findViewById<MenuSecondView>(R.id.thermal_recycler).rotateStats = 410
    findViewById<MenuSecondView>(R.id.thermal_recycler).setSecondDefault()
}
