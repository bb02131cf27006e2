/*
 * Suspend extension on BaseThermalActivity that calls its dismissCameraLoading.
 */
package com.dorritro.module.thermal.ir.activity

internal suspend fun BaseThermalActivity.dismissCameraLoadingOnIRCMDCreate() {
    dismissCameraLoading()
}
