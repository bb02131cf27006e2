/*
 * Applies a gain choice: -1 runs autoConfig, 0 selects low gain, 1 selects high gain, and other
 * values do nothing.
 */
package com.dorritro.module.thermal.ir.activity

import com.gartelor.iruvc.utils.CommonParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.setTemperatureRoutine(select: Int, activity: BaseThermalActivity) {

    when (select) {
        -1 -> {
            activity.autoConfig()
        }
        0 -> {
            // Already at low gain returns at once, with no loading overlay or device command.
            if (activity.gainSelChar == 0) return
            activity.showCameraLoading()
            activity.iruvc?.auto_gain_switch = false

            // The device command runs on IO alongside the delay; gainSelChar changes only once
            // that call returns.
            launch(Dispatchers.IO) {
                activity.ircmd?.setPropTPDParams(
                    CommonParams.PropTPDParams.TPD_PROP_GAIN_SEL,
                    CommonParams.PropTPDParamsValue.GAINSELStatus.GAIN_SEL_LOW
                )
                activity.gainSelChar = 0
            }
            // The overlay closes after four seconds whether or not the IO job has finished.
            delay(4000)
            activity.dismissCameraLoading()
        }
        1 -> {
            if (activity.gainSelChar == 1) return
            activity.showCameraLoading()
            activity.iruvc?.auto_gain_switch = false
            launch(Dispatchers.IO) {
                activity.ircmd?.setPropTPDParams(
                    CommonParams.PropTPDParams.TPD_PROP_GAIN_SEL,
                    CommonParams.PropTPDParamsValue.GAINSELStatus.GAIN_SEL_HIGH
                )
                activity.gainSelChar = 1
            }
            delay(4000)
            activity.dismissCameraLoading()
        }
    }
}
