package com.dorritro.lib.core.tools

import java.io.File
import java.util.Locale

object TimeTool {

    /** A duration as "mm:ss", or "h:mm:ss" from one hour on. */
    fun showVideoTime(ms: Long): String {
        // Leftover milliseconds are dropped: 3,725,999 ms gives 3725 s, which shows as 1:02:05.
        val seconds = ms / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.ENGLISH, "%02d:%02d", m, s)
    }

    /** When the file was last changed, in ms. */
    fun updateDateTime(file: File): Long = file.lastModified()
}
