/*
 * Shows a seconds count in the pop time label; converting to Long before multiplying by 1000 keeps
 * large counts from overflowing Int.
 */
package com.dorritro.module.thermal.ir.activity

import android.widget.TextView
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.module.thermal.ir.R

fun BaseThermalActivity.showPopTime(seconds: Int) {
    findViewById<TextView>(R.id.pop_time_text).text =
        TimeTool.showVideoTime((seconds.toLong() * 1000))
}
