/*
 * Switches the temperature range by select: -1 runs autoConfig, 0 picks low gain and 1 picks high
 * gain; a switch is skipped when gainSelChar already matches.
 */
package com.dorritro.module.thermal.ir.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun IR3DThermalActivity.setTemperature(scope: CoroutineScope, select: Int) {
    when (select) {
        -1 -> {
            //自动测温
            autoConfig()
        }

        0 -> {
            when (gainSelChar) {
                0 -> {}    //低增益,不处理
                else -> { //高增益,切低增益
                    // loading
                    showCameraLoading()
                    iruvc?.auto_gain_switch = false
                    scope.launch(Dispatchers.IO) {
                        setTemperatureLowGain()
                    }
                    delay(4000)
                    dismissCameraLoading()
                }
            }
        }

        1 -> {
            when (gainSelChar) {
                1 -> {}
                else -> {
                    // loading
                    showCameraLoading()
                    iruvc?.auto_gain_switch = false
                    scope.launch(Dispatchers.IO) {
                        setTemperatureHighGain()
                    }
                    delay(4000)
                    dismissCameraLoading()
                }
            }
        }
    }
}
