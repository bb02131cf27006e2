package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

/**
 * Runs on the main thread, because it touches views; it closes the loading dialog and returns the
 * menu to its default selection.
 */
fun IR3DThermalActivity.restartThermalDone() {
    dismissLoading()
    findViewById<MenuSecondView>(R.id.thermal_recycler).setDefaultIndex()
}
