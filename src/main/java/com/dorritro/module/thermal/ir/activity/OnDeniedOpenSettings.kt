/*
 * A no-argument callback that opens this app's system details settings page when invoked.
 */
package com.dorritro.module.thermal.ir.activity

import com.blankj.utilcode.util.AppUtils

object OnDeniedOpenSettings : () -> Unit {
    override fun invoke() {
        AppUtils.launchAppDetailsSettings()
    }
}
