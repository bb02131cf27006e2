package com.dorritro.module.thermal.ir.activity

/**
 * Device reset callback, show the loading view.
 */
internal suspend fun IR3DThermalActivity.showResetLoading() {
    // Only shows the loading view; hiding it is left to the caller.
    showLoading()
}
