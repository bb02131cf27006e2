/*
 * Sends the stored auto-shutter preference to the device, switching auto shutter off when the flag
 * is false and on otherwise; nothing is sent while ircmd is null.
 */
package com.dorritro.module.thermal.ir.activity

import com.gartelor.iruvc.utils.CommonParams
import com.dorritro.lib.core.utils.CameraLiveDateUtil

/**
 * Set the timed calibration settings according to the configuration.
 */
internal suspend fun IR3DThermalActivity.applyAutoShutter() {
    if(!CameraLiveDateUtil.getInstance().autoShutter) {
        ircmd?.setPropAutoShutterParameter(
            CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH,
            CommonParams.PropAutoShutterParameterValue.StatusSwith.OFF
        )
    } else {
        ircmd?.setPropAutoShutterParameter(
            CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH,
            CommonParams.PropAutoShutterParameterValue.StatusSwith.ON
        )
    }
    // isFirst is cleared on every call, even when no command was sent.
    isFirst = false
}
