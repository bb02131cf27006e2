package com.dorritro.module.thermal.ir.activity

import android.widget.SeekBar
import android.widget.TextView
import com.gartelor.iruvc.utils.CommonParams
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.widget.CommSeekBar

class DdeSeekListener(
    private val tvProcess: TextView?,
    private val commSeekBar: CommSeekBar?,
    val activity: IRThermalActivity
) : SeekBar.OnSeekBarChangeListener {


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvProcess?.setText("$progress%")
    }

    /**
     * Only the final position on release is sent to the device, not each intermediate step.
     */
    override fun onStopTrackingTouch(s: SeekBar?) {
        commSeekBar?.let {
            it.stopTrackTouchLevel()
        }
        s?.let {
            // Scales percent to 0..levelMax, truncating; e.g. progress 60 with levelMax 4 gives 2.
            activity.ddeConfig = (it.progress.toFloat() / 100 * activity.levelMax).toInt()
            // Only levels 0 to 4 send a DDE command; any other value is still saved below but
            // nothing is sent to the device.
            when (activity.ddeConfig) {
                0 -> {
                    activity.ircmd?.setPropImageParams(
                        CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                        CommonParams.PropImageParamsValue.DDEType.DDE_0
                    )
                }
                1 -> {
                    activity.ircmd?.setPropImageParams(
                        CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                        CommonParams.PropImageParamsValue.DDEType.DDE_1
                    )
                }
                2 -> {
                    activity.ircmd?.setPropImageParams(
                        CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                        CommonParams.PropImageParamsValue.DDEType.DDE_2
                    )
                }
                3 -> {
                    activity.ircmd?.setPropImageParams(
                        CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                        CommonParams.PropImageParamsValue.DDEType.DDE_3
                    )
                }
                4 -> {
                    activity.ircmd?.setPropImageParams(
                        CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                        CommonParams.PropImageParamsValue.DDEType.DDE_4
                    )
                }
            }
            // Saves the computed level, not the slider percentage.
            CameraLiveDateUtil.getInstance()
                .saveDDEConfig(activity.ddeConfig)
        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {

    }

}
