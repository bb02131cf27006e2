/*
 * Pushes the activity's current pseudocolorMode into the thermal menu view so its pseudo-color
 * list shows the selected palette.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

/**
 * Update the pseudo color list.
 */
internal class PseudoColorRecyclerRefresh(private val activity: IR3DThermalActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<MenuSecondView>(R.id.thermal_recycler).setPseudoColor(activity.pseudocolorMode)
    }
}
