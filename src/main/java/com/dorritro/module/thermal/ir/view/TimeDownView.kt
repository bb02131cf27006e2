/*
 * Counts down by posting one delayed Runnable a second. Each tick shows the seconds left and
 * schedules the next with one less. At zero it hides the view, clears isRunning and calls done,
 * which also happens at once for seconds of zero or less.
 */
package com.dorritro.module.thermal.ir.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The photo delay's countdown: shows the seconds left, one a second, then hides and calls done.
 */
class TimeDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    var isRunning = false
        private set
    private var next: Runnable? = null

    fun downSecond(seconds: Int, done: () -> Unit) {
        isRunning = true
        visibility = VISIBLE
        tick(seconds, done)
    }

    private fun tick(left: Int, done: () -> Unit) {
        if (left <= 0) {
            isRunning = false
            visibility = GONE
            done()
            return
        }
        text = left.toString()
        next = Runnable { tick(left - 1, done) }.also { postDelayed(it, 1000) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending tick so done is not called after the view leaves the window.
        removeCallbacks(next)
        isRunning = false
    }
}
