/*
 * Shows the contrast percentage while dragging and sends it to the device only when the touch
 * ends, converting it to the 0..255 range and then persisting it.
 */
package com.dorritro.module.thermal.ir.activity

import android.annotation.SuppressLint
import android.widget.SeekBar
import android.widget.TextView
import com.gartelor.iruvc.utils.CommonParams
import com.dorritro.lib.core.tools.NumberTools
import com.dorritro.lib.core.utils.CameraLiveDateUtil

class ContrastSeekListener(
    private val tvProcess: TextView?,
    private val activity: BaseThermalActivity,
    private val mode: IntArray
) : SeekBar.OnSeekBarChangeListener {
    @SuppressLint("SetTextI18n")
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvProcess?.text = "$progress%"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        activity.ircmd?.getPropImageParams(
            CommonParams.PropImageParams.IMAGE_PROP_LEVEL_CONTRAST,
            mode
        )
        NumberTools.scale(mode.first() / 2.56f, 0)
        // 百分比进度换算为 0..255 的对比度值
        activity.contrastConfig = (seekBar!!.progress * 2.56f).toInt()
            .let { if (it > 255) 255 else it }
        // contrastConfig is set on the activity before both sending and saving, so both use the
        // same clamped value.
        activity.setImageParams(
            CommonParams.PropImageParams.IMAGE_PROP_LEVEL_CONTRAST,
            activity.contrastConfig.toString()
        )
        CameraLiveDateUtil.getInstance().saveIRContrastConfig(activity.contrastConfig)
    }
}
