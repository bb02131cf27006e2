package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

/**
 * Show the camera item in the menu as active.
 */
internal suspend fun IR3DThermalActivity.showCameraActive() {
    // Looks up the menu view on each call, so it must run after the layout is inflated.
    findViewById<MenuSecondView>(R.id.thermal_recycler).showCameraActive()
}
