/*
 * Sends the high gain selection to the device and sets gainSelChar to 1, which setTemperature
 * compares against.
 */
package com.dorritro.module.thermal.ir.activity

import com.gartelor.iruvc.utils.CommonParams

fun IR3DThermalActivity.setTemperatureHighGain() {
    // 高增益
    ircmd?.setPropTPDParams(
        CommonParams.PropTPDParams.TPD_PROP_GAIN_SEL,
        CommonParams.PropTPDParamsValue.GAINSELStatus.GAIN_SEL_HIGH
    )
    gainSelChar = 1
}
