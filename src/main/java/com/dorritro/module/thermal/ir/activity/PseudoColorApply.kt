/*
 * Pushes the activity's pseudocolorMode into the thermal_recycler menu view, reading the mode at
 * each invoke, not at construction.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R

class PseudoColorApply(private val activity: BaseThermalActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<MenuSecondView>(R.id.thermal_recycler)
            .setPseudoColor(activity.pseudocolorMode)
    }
}
