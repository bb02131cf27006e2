/*
 * Looks up the activity's thermal_recycler MenuSecondView on every invoke and tells it to show the
 * camera as active.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

class CameraShowActiveAction(private val activity: BaseThermalActivity) {
    operator fun invoke() {
        activity.findViewById<MenuSecondView>(R.id.thermal_recycler).showCameraActive()
    }
}
