/*
 * Mirrors the camera transparency seek bar: each progress change shows the percent, stores it on
 * the activity, persists it and applies it to the camera preview as a fraction.
 */
package com.dorritro.module.thermal.ir.activity

import android.widget.SeekBar
import android.widget.TextView
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.camera.CameraPreView
import com.dorritro.module.thermal.ir.R

class CameraAlphaSeekListener(
    private val tvProcess: TextView?,
    private val activity: BaseThermalActivity
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvProcess?.text = "$progress%"
        activity.cameraAlpha = seekBar!!.progress
        CameraLiveDateUtil.getInstance().saveAlpha(activity.cameraAlpha)
        // Progress is a percent, so 40 becomes alpha 0.4f; if no preview view is found, nothing is
        // applied.
        activity.findViewById<CameraPreView?>(R.id.cameraPreview)
            ?.setCameraAlpha(activity.cameraAlpha / 100f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
