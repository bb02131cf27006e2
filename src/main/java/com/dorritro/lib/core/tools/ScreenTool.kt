package com.dorritro.lib.core.tools

import com.blankj.utilcode.util.DeviceUtils

/**
 * The orientation rule rests on DeviceUtils.isTablet and is read again on every access.
 */
object ScreenTool {

    /** Tablets show the app in landscape, phones in portrait. */
    val isShowLandscape: Boolean
        get() = DeviceUtils.isTablet()
}
