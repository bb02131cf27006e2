package com.dorritro.module.thermal.ir.activity

/**
 * Shows the loading dialog while the device reset runs.
 */
class ResetDeviceShowLoading(private val activity: IRThermalActivity) {
    operator fun invoke() {
        activity.showLoading()
    }
}
