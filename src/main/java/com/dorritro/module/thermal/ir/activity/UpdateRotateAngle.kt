/*
 * Rotates the thermal image by clearing the temperature view and resetting it to center mode,
 * applying the angle, then calling the default-stats method on the main thread after 100 ms.
 */
package com.dorritro.module.thermal.ir.activity

import android.util.Log
import com.dalvitro.usbir.view.TemperatureView
import com.dorritro.module.thermal.ir.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun CoroutineScope.updateRotateAngle(activity: BaseThermalActivity, rotateAngle: Int) {
    // launch returns at once, so the lines below may run before this main-thread call does.
    launch(Dispatchers.Main) {
        activity.setRotateStats411()
    }
    Log.w("123", "旋转角度: $rotateAngle")
    activity.findViewById<TemperatureView>(R.id.temperatureView)?.clear()
    activity.findViewById<TemperatureView>(R.id.temperatureView)
        ?.setTemperatureRegionMode(TemperatureView.REGION_MODE_CENTER)
    activity.setRotate(rotateAngle)
    delay(100)
    launch(Dispatchers.Main) {
        activity.setRotateStats410Default()
    }
}
