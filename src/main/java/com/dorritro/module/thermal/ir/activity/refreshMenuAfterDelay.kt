/*
 * Suspends for 500 ms, then tells the activity's thermal_recycler MenuSecondView to refresh its
 * images.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R
import kotlinx.coroutines.delay

/**
 * 间隔500毫秒之后重新刷新菜单
 */
suspend fun BaseThermalActivity.refreshMenuAfterDelay(){
    delay(500L)
    findViewById<MenuSecondView>(R.id.thermal_recycler).refreshImg()
}
