/*
 * Sends the low gain selection to the device and sets gainSelChar to 0 for setTemperature's skip
 * check.
 */
package com.dorritro.module.thermal.ir.activity

import com.gartelor.iruvc.utils.CommonParams

fun IR3DThermalActivity.setTemperatureLowGain() {
    ircmd?.setPropTPDParams(
        CommonParams.PropTPDParams.TPD_PROP_GAIN_SEL,
        CommonParams.PropTPDParamsValue.GAINSELStatus.GAIN_SEL_LOW
    )
    gainSelChar = 0
}
