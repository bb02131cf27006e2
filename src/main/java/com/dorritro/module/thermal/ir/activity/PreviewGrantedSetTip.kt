/*
 * Stores the allGranted argument as CameraLiveDateUtil's shared showPreviewTip flag, overwriting
 * the earlier value.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.core.utils.CameraLiveDateUtil

object PreviewGrantedSetTip : (Boolean) -> Unit {
    override fun invoke(allGranted: Boolean) {
        CameraLiveDateUtil.getInstance().showPreviewTip = allGranted
    }
}
