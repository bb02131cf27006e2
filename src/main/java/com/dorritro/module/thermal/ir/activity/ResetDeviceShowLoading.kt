/*
 * Invokable wrapper that calls showLoading() on the held activity.
 */
package com.dorritro.module.thermal.ir.activity

class ResetDeviceShowLoading(private val activity: BaseThermalActivity) {
    operator fun invoke() {
        activity.showLoading()
    }
}
