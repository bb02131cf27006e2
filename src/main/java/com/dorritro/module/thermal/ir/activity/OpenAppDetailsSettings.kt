/*
 * No-argument callback opening this app's details page in system settings.
 */
package com.dorritro.module.thermal.ir.activity

import com.blankj.utilcode.util.AppUtils

private object OpenAppDetailsSettings : () -> Unit {

    override fun invoke() {
        AppUtils.launchAppDetailsSettings()
    }
}
