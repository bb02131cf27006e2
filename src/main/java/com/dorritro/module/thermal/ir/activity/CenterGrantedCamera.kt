/*
 * Int-taking callback that ignores cameraType and simply calls the activity's camera().
 */
package com.dorritro.module.thermal.ir.activity

class CenterGrantedCamera(private val activity: BaseThermalActivity) : (Int) -> Unit {
    override fun invoke(cameraType: Int) {
        activity.camera()
    }
}
