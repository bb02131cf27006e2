package com.dorritro.lib.ui.listener

import android.os.SystemClock
import android.view.View

/**
 * Click listener that lets one click through per interval: taps that follow within it are dropped.
 */
abstract class SingleClickListener(private val interval: Long = 800) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        // 0 means no click yet, so the first tap always passes; elapsedRealtime is not moved by
        // wall-clock changes.
        if (lastClickTime == 0L || now - lastClickTime >= interval) {
            // Only accepted clicks restart the interval: with 800 ms, taps at t, t+500 and t+900
            // let through t and t+900.
            lastClickTime = now
            onSingleClick()
        }
    }

    abstract fun onSingleClick()
}
