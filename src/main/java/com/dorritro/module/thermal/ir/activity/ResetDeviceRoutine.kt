/*
 * Resets gain, pseudocolor and rotation values on the activity, restarts the USB camera, then
 * reports completion on the main thread.
 */
package com.dorritro.module.thermal.ir.activity

import com.elvishew.xlog.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.resetDeviceRoutine(activity: BaseThermalActivity) {
    launch(Dispatchers.Main) {
        ResetDeviceShowLoading(activity)()
    }
    activity.pseudocolorMode = 3
    activity.rotateAngle = 270
    activity.iruvc?.auto_gain_switch = false
    activity.setRotate(activity.rotateAngle)
    activity.gainSelChar = 1
    // Both waits are fixed, so the whole routine suspends for about seven seconds.
    delay(2000)
    activity.restartUSBCamera()
    delay(5000)
    launch(Dispatchers.Main) {
        ResetDeviceDone(activity)()
    }
    XLog.i("重启模组生效")
}
