/*
 * Ends a device reset on the UI: hides the loading dialog and returns the thermal_recycler menu to
 * its default selection, through either the extension or the class.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

fun BaseThermalActivity.restartThermalDone() {
    dismissLoading()
    findViewById<MenuSecondView>(R.id.thermal_recycler).setDefaultIndex()
}

class ResetDeviceDone(private val activity: BaseThermalActivity) {
    operator fun invoke() {
        activity.dismissLoading()
        activity.findViewById<MenuSecondView>(R.id.thermal_recycler).setDefaultIndex()
    }
}
