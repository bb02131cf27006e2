/*
 * Copies the autoShutter setting held in CameraLiveDateUtil to the device's auto-shutter switch
 * through the activity's ircmd, sending OFF when it is false and ON when it is true, then clears
 * the activity's isFirst flag.
 */
package com.dorritro.module.thermal.ir.activity

import com.gartelor.iruvc.utils.CommonParams
import com.dorritro.lib.core.utils.CameraLiveDateUtil

class ConfigParamAutoShutter(private val activity: BaseThermalActivity) {
    operator fun invoke() {
        if (!CameraLiveDateUtil.getInstance().autoShutter) {
            activity.ircmd?.setPropAutoShutterParameter(
                CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH,
                CommonParams.PropAutoShutterParameterValue.StatusSwith.OFF
            )
        } else {
            activity.ircmd?.setPropAutoShutterParameter(
                CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH,
                CommonParams.PropAutoShutterParameterValue.StatusSwith.ON
            )
        }
        // Cleared even when ircmd is null and no command went out.
        activity.isFirst = false
    }
}
