package com.dorritro.module.thermal.ir.activity

/**
 * The camera permission is granted, the camera callback is opened.
 */
internal class CenterCameraGrantedStart(private val activity: IR3DThermalActivity) : (Int) -> Unit {
    /**
     * The camera type passed in is ignored; every grant opens the same camera.
     */
    override fun invoke(cameratype: Int) {
        activity.camera()
    }
}
