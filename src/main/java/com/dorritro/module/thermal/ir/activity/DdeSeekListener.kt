/*
 * Shows the DDE percentage while dragging; on release it scales the percent to a level between 0
 * and levelMax, sends the matching DDE type to the device and persists the level.
 */
package com.dorritro.module.thermal.ir.activity

import android.annotation.SuppressLint
import android.widget.SeekBar
import android.widget.TextView
import com.gartelor.iruvc.utils.CommonParams
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.widget.CommSeekBar

class DdeSeekListener(
    private val tvProcess: TextView?,
    private val bar: CommSeekBar?,
    private val activity: BaseThermalActivity
) : SeekBar.OnSeekBarChangeListener {
    @SuppressLint("SetTextI18n")
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvProcess?.text = "$progress%"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Tells the custom bar that tracking has stopped before the level is read.
        bar?.stopTrackTouchLevel()
        seekBar?.also {
            // The result is truncated toward zero: with levelMax 4, 60% gives 2.4, so level 2 and
            // DDE_2; only 100% reaches 4.
            activity.ddeConfig = (it.progress.toFloat() / 100 * activity.levelMax).toInt()
            // Only levels 0 to 4 map to a device command; any other level sends nothing but is
            // still stored on the activity and saved.
            when (activity.ddeConfig) {
                0 -> activity.ircmd?.setPropImageParams(
                    CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                    CommonParams.PropImageParamsValue.DDEType.DDE_0
                )

                1 -> activity.ircmd?.setPropImageParams(
                    CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                    CommonParams.PropImageParamsValue.DDEType.DDE_1
                )

                2 -> activity.ircmd?.setPropImageParams(
                    CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                    CommonParams.PropImageParamsValue.DDEType.DDE_2
                )

                3 -> activity.ircmd?.setPropImageParams(
                    CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                    CommonParams.PropImageParamsValue.DDEType.DDE_3
                )

                4 -> activity.ircmd?.setPropImageParams(
                    CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                    CommonParams.PropImageParamsValue.DDEType.DDE_4
                )
            }
            // Saving happens only when seekBar is non-null, since it sits inside the also block.
            CameraLiveDateUtil.getInstance().saveDDEConfig(activity.ddeConfig)
        }
    }
}
