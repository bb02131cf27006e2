/*
 * Stops any running recording, resets the recording state and waits 500 ms, then opens the gallery
 * screen by its ARouter path.
 */
package com.dorritro.module.thermal.ir.activity

import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.coroutines.delay

/**
 * Stop video, open the Gallery interface.
 */
internal suspend fun IR3DThermalActivity.stopVideoAndOpenGallery() {
    if (isVideo) {
        videoRecord?.stopRecord()
        isVideo = false
        videoTimeClose()
        delay(500)
    }
    ARouter.getInstance().build("/ir/gallery").navigation()
}
