package com.dorritro

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waits for work on the app's own threads (network, camera, workers): runs the main looper, advancing its clock by
 * [stepMs] a round (0: only what is due now), until [condition] holds or [timeoutMs] of real time pass.
 */
fun waitUntil(timeoutMs: Long, stepMs: Long = 0, what: String = "timed out", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < end) {
        val looper = shadowOf(Looper.getMainLooper())
        // idle() runs only tasks already due; idleFor also moves the looper clock so delayed posts
        // can fire.
        if (stepMs > 0) looper.idleFor(Duration.ofMillis(stepMs)) else looper.idle()
        // Gives the app's own threads real time to post what they produce.
        Thread.sleep(20)
    }
    assertTrue(what, condition())
}
