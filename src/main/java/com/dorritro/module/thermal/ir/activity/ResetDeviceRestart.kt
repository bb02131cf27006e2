/*
 * Resets the thermal module: shows loading, restores default pseudocolor, rotation and high gain,
 * waits, restarts the USB camera, waits again, then hides loading on the main thread.
 */
package com.dorritro.module.thermal.ir.activity

import com.elvishew.xlog.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun IR3DThermalActivity.restartThermal(scope: CoroutineScope) {
    scope.launch(Dispatchers.Main) {
        showResetLoading()
    }
    pseudocolorMode = 3
    rotateAngle = 270
    iruvc?.auto_gain_switch = false
    setRotate(rotateAngle)
    //默认为高增益
    gainSelChar = 1
    delay(2000)
    restartUSBCamera()
    delay(5000)
    scope.launch(Dispatchers.Main) {
        // 隐藏加载框
        restartThermalDone()
    }
    XLog.i("重启模组生效")
}
