/*
 * Turns device-tilt readings into a requested screen orientation for IRThermalActivity and keeps
 * its rotation state in step. Each reading calls startOrientation() and stops there while
 * mOrientation is ROTATION_90. The isRotation and isReverseRotation flags gate the two flip
 * branches, so rotateAngle and the preview rotation change once per flip.
 */
package com.dorritro.module.thermal.ir.activity

import android.content.pm.ActivityInfo
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.Surface

import com.dorritro.lib.ui.camera.CameraPreView
import com.dorritro.module.thermal.ir.R

class IRThermalOrientationListener(private val activity: IRThermalActivity) : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
    override fun onOrientationChanged(orientation: Int) {
        // ORIENTATION_UNKNOWN arrives when the device lies roughly flat; returning leaves all
        // rotation state untouched.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return

        activity.startOrientation()
        if (activity.mOrientation == Surface.ROTATION_90){
            return
        }
        var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Readings are degrees: 315..360 or 0..45 is upright, 135..225 upside down, and the bands
        // 46..134 and 226..314 go to else.
        when (orientation){
            in 315..360,in 0..45 -> {
                // E.g. arriving from reverse portrait with rotateAngle 90 and isRotation true,
                // this sets 270, clears isRotation so it fires once, and re-arms
                // isReverseRotation.
                if(activity.isRotation && activity.rotateAngle!=270) {
                    activity.rotateAngle = 270
                    activity.updateRotateAngle(activity.rotateAngle)
                    activity.isRotation = !activity.isRotation
                    activity.isReverseRotation = true
                    activity.findViewById<CameraPreView>(R.id.cameraPreview)?.setRotation(false)
                }
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            in 135..225 -> {
                // Mirrors the upright branch: sets 90, rotates the preview, clears
                // isReverseRotation and re-arms isRotation.
                if(activity.isReverseRotation && activity.rotateAngle!=90) {
                    activity.rotateAngle = 90
                    activity.updateRotateAngle(activity.rotateAngle)
                    activity.isReverseRotation = !activity.isReverseRotation
                    activity.isRotation = true
                    activity.findViewById<CameraPreView>(R.id.cameraPreview)?.setRotation(true)
                }
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            }
            else->{
                // Sideways tilts re-arm both branches and lock the current orientation, so the
                // screen never turns to landscape.
                activity.isRotation = true
                activity.isReverseRotation = true
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            }
        }
        activity.requestedOrientation = screenOrientation
    }
}
