package com.dorritro.lib.core.tools

import android.os.Build
import com.blankj.utilcode.util.AppUtils

/**
 * Shape of the text: [manufacturer model, Android release, app versionName].
 */
object FeedbackTool {

    /** The phone and app a feedback comes from, appended to its text. */
    fun getLogInfo(): String =
        "[${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}, app ${AppUtils.getAppVersionName()}]"
}
