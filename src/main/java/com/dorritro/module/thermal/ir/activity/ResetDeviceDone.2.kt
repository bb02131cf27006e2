package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

/**
 * Ends the reset: hides loading and puts the menu back to its default index.
 */
class ResetDeviceDone(private val activity: IRThermalActivity) {
    operator fun invoke() {

        activity.dismissLoading()
        activity.findViewById<MenuSecondView>(R.id.thermal_recycler).setDefaultIndex()

    }
}
