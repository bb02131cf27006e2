package com.dorritro.lib.core.tools

import android.view.HapticFeedbackConstants
import android.view.View

object VibrationTools {

    /** A short haptic tick on a menu tap. */
    fun running(view: View) {
        // This plays only where the view and the system settings allow haptic feedback.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
