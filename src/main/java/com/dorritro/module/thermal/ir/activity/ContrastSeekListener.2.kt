package com.dorritro.module.thermal.ir.activity

import android.widget.SeekBar
import android.widget.TextView
import com.gartelor.iruvc.utils.CommonParams
import com.dorritro.lib.core.tools.NumberTools
import com.dorritro.lib.core.utils.CameraLiveDateUtil

class ContrastSeekListener(
    private val tvProcess: TextView?,
    val activity: IRThermalActivity,
    private val mode: IntArray
) : SeekBar.OnSeekBarChangeListener {


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvProcess?.setText("$progress%")
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        activity.ircmd?.getPropImageParams(CommonParams.PropImageParams.IMAGE_PROP_LEVEL_CONTRAST, mode)
        // oldLevel converts the device's 0..255 reading back to a percentage but is not used
        // further.
        var oldLevel = NumberTools.scale(mode.first() / 2.56f, 0)

        // Maps percent to 0..255, e.g. 50 gives 128 and 100 gives 256, so it is capped to 255.
        var newLevel = (seekBar!!.progress * 2.56f).toInt()
        if (newLevel > 255) newLevel = 255
        activity.contrastConfig = newLevel
        activity.setImageParams(
            CommonParams.PropImageParams.IMAGE_PROP_LEVEL_CONTRAST, activity.contrastConfig.toString()
        )
        CameraLiveDateUtil.getInstance()
            .saveIRContrastConfig(activity.contrastConfig)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

}
