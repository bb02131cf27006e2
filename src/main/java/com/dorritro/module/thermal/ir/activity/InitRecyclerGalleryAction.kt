/*
 * Opens the /ir/gallery route via ARouter, first ending any active video recording.
 */
package com.dorritro.module.thermal.ir.activity

import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.coroutines.delay

class InitRecyclerGalleryAction(private val activity: BaseThermalActivity) {
    suspend operator fun invoke() {
        if (activity.isVideo) {
            activity.videoRecord?.stopRecord()
            activity.isVideo = false
            activity.videoTimeClose()
            // Pauses 500 ms after stopping before navigating; this suspends, so call from a
            // coroutine.
            delay(500)
        }
        ARouter.getInstance().build("/ir/gallery")
            .navigation()
    }
}
