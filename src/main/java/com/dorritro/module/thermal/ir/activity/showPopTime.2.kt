package com.dorritro.module.thermal.ir.activity

import android.widget.TextView
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.module.thermal.ir.R

fun IRThermalActivity.showPopTime(second: Int){
    // Seconds are converted to milliseconds because TimeTool.showVideoTime takes a millisecond
    // value.
    findViewById<TextView>(R.id.pop_time_text).text = TimeTool.showVideoTime(second * 1000L)
}
