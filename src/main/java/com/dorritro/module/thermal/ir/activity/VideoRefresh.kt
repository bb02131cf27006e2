/*
 * Waits 500 ms, then has the menu view with id thermal_recycler redraw its images through
 * refreshImg.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R
import kotlinx.coroutines.delay

suspend fun IR3DThermalActivity.refreshMenuAfterDelay() {
    delay( 500)
    findViewById<MenuSecondView>(R.id.thermal_recycler).apply {
        refreshImg()
    }
}
