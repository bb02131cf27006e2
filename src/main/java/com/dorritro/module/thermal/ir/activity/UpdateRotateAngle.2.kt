package com.dorritro.module.thermal.ir.activity

import android.util.Log
import com.dalvitro.usbir.view.TemperatureView
import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * coroutineScope returns only after both Main launches have finished.
 */
internal suspend fun IRThermalActivity.updateRotateAngle(rotateAngle: Int) = coroutineScope {
    launch(Dispatchers.Main) {
        // 411 marks a rotation as in progress on the menu, and 410 below clears it.
        findViewById<MenuSecondView>(R.id.thermal_recycler).setRotateStats(411)
    }
    Log.w("123", "旋转角度: $rotateAngle")
    findViewById<TemperatureView>(R.id.temperatureView)?.clear()
    // Old regions are cleared and point mode is forced, since regions drawn for the previous angle
    // no longer line up.
    findViewById<TemperatureView>(R.id.temperatureView)?.setTemperatureRegionMode(TemperatureView.REGION_MODE_CENTER) //点模式
    setRotate(rotateAngle)
    // Gives the rotation a short pause before the menu is reset to its default.
    delay(100)
    launch(Dispatchers.Main) {
        findViewById<MenuSecondView>(R.id.thermal_recycler).setRotateStats(410)
        findViewById<MenuSecondView>(R.id.thermal_recycler).setSecondDefault()
    }
}
