/*
 * Shows the tv_type_ind text view and sets the activity's isAutoCamera flag, the reverse of
 * CenterGrantedHideTip; it touches a view, so invoke it on the main thread.
 */
package com.dorritro.module.thermal.ir.activity

import android.view.View
import android.widget.TextView
import com.dorritro.module.thermal.ir.R

class CenterGrantedShowTip(private val activity: BaseThermalActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.tv_type_ind).visibility = View.VISIBLE
        activity.isAutoCamera = true
    }
}
