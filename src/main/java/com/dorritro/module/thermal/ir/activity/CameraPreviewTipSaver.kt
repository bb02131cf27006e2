/*
 * Saves the preview-tip checkbox state into the shared CameraLiveDateUtil settings whenever the
 * callback is invoked.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.core.utils.CameraLiveDateUtil

/**
 * Preview tooltips display/hide callback.
 */
internal class CameraPreviewTipSaver : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        CameraLiveDateUtil.getInstance().showPreviewTip = isChecked
    }
}
