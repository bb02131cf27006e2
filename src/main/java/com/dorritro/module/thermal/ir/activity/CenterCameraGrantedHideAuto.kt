package com.dorritro.module.thermal.ir.activity

import android.view.View
import android.widget.TextView
import com.dorritro.module.thermal.ir.R

/**
 * Camera permission granted callback, hide the automatic camera indicator.
 */
internal class CenterCameraGrantedHideAuto(private val activity: IR3DThermalActivity) : () -> Unit {
    override fun invoke() {
        // The indicator and the auto camera flag change together, so the view matches the state.
        activity.findViewById<TextView>(R.id.tv_type_ind).visibility = View.GONE
        activity.isAutoCamera = false
    }
}
