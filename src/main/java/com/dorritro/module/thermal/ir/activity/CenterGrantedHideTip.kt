/*
 * Hides the tv_type_ind text view and clears the activity's isAutoCamera flag, undoing what
 * CenterGrantedShowTip sets.
 */
package com.dorritro.module.thermal.ir.activity

import android.view.View
import android.widget.TextView
import com.dorritro.module.thermal.ir.R

class CenterGrantedHideTip(private val activity: BaseThermalActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.tv_type_ind).visibility = View.GONE
        activity.isAutoCamera = false
    }
}
