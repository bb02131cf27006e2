/*
 * Maps device tilt angles to a requested screen orientation for IR3DThermalActivity, and switches
 * the preview's rotate angle between 270 and 90 as the phone turns between upright and upside
 * down. The flags isRotation and isReverseRotation make each switch happen once per entry into its
 * range. Each flag is re-armed by the opposite range or by a sideways tilt.
 */
package com.dorritro.module.thermal.ir.activity

import android.content.pm.ActivityInfo
import android.hardware.SensorManager
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface

import com.dorritro.lib.ui.camera.CameraPreView
import com.dorritro.module.thermal.ir.R

/**
 * Screen rotation listener
 */
internal class IR3DThermalOrientationListener(private val activity: IR3DThermalActivity): OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
    override fun onOrientationChanged(orientation: Int) {
        Log.w("测试自动旋转角度2: ", "onOrientationChanged: $orientation")
        // ORIENTATION_UNKNOWN is reported while the device lies flat, so the orientation and flags
        // stay as they are.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) //Flat is not processed
            return
        activity.startOrientation()
        // When mOrientation is ROTATION_90 the requested orientation is left untouched.
        if (activity.mOrientation == Surface.ROTATION_90) {
            return
        }
        // For example, 350 or 20 selects portrait, 180 selects reverse portrait, and 90 or 270
        // fall through to the sideways branch.
        val requestedOrientation = if(orientation in 315..360 || orientation in 0..45){
            //Automatic rotation portrait
            if (activity.isRotation && activity.rotateAngle != 270) {
                activity.rotateAngle = 270
                activity.updateRotateAngle(activity.rotateAngle)
                // isRotation was true to enter this block, so it becomes false until a reverse or
                // sideways reading sets it back.
                activity.isRotation = !activity.isRotation
                activity.isReverseRotation = true //converse rotation reset
                activity.findViewById<CameraPreView>(R.id.cameraPreview)?.setRotation(false)
            }
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }else if (orientation in 135..225){
            //Automatic rotation reverse portrait
            if (activity.isReverseRotation && activity.rotateAngle != 90) {
                activity.rotateAngle = 90
                activity.updateRotateAngle(activity.rotateAngle)
                activity.isReverseRotation = !activity.isReverseRotation
                activity.isRotation = true //Positive rotation reset
                activity.findViewById<CameraPreView>(R.id.cameraPreview)?.setRotation(true)
            }
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        }else{
            //sideways: keep the current orientation
            activity.isRotation = true //Reset positive
            activity.isReverseRotation = true //converse rotation reset
            ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
        activity.requestedOrientation = requestedOrientation
    }
}
