package com.dorritro.module.thermal.ir.activity

import android.widget.SeekBar
import android.widget.TextView
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.camera.CameraPreView
import com.dorritro.module.thermal.ir.R

/**
 * Progress is treated as a percentage: 0..100 becomes a preview alpha of 0.0..1.0 and is also
 * persisted.
 */
class CameraAlphaSeekListener(private val tvProcess: TextView?, val activity: IRThermalActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvProcess?.setText("$progress%")
        // Reads seekBar.progress rather than the progress argument; a null seekBar throws here.
        activity.cameraAlpha = seekBar!!.progress
        CameraLiveDateUtil.getInstance()
            .saveAlpha(activity.cameraAlpha)
        activity.findViewById<CameraPreView?>(R.id.cameraPreview)?.apply {
            setCameraAlpha(activity.cameraAlpha / 100f)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
