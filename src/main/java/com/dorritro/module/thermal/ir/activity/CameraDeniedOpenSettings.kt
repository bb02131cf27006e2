package com.dorritro.module.thermal.ir.activity

import com.blankj.utilcode.util.AppUtils

/**
 * Camera permission is denied, open the settings page callback.
 */
internal class CameraDeniedOpenSettings : () -> Unit {
    override fun invoke() {
        // Leads the user to the app details page to grant the permission by hand.
        AppUtils.launchAppDetailsSettings()
    }
}
