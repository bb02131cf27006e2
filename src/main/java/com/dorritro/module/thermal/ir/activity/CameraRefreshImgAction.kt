/*
 * Looks up the activity's thermal_recycler MenuSecondView on every invoke and asks it to refresh
 * its image.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

class CameraRefreshImgAction(private val activity: BaseThermalActivity) {
    operator fun invoke() {
        activity.findViewById<MenuSecondView>(R.id.thermal_recycler).refreshImg()
    }
}
