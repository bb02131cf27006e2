/*
 * Zero-argument callback that opens this app's system details settings screen.
 */
package com.dorritro.module.thermal.ir.activity

import com.blankj.utilcode.util.AppUtils

object CenterDeniedOpenSettings : () -> Unit {
    override fun invoke() {
        AppUtils.launchAppDetailsSettings()
    }
}
