package com.dorritro.module.thermal.ir.activity

/**
 * Picks a built-in palette, turning off and saving the custom palette before applying colorIndex.
 */
class PseudoColorSelected(private val activity: IRThermalActivity, private val colorIndex: Int) : () -> Unit {
    override fun invoke() {
        activity.customPseudoBean.useCustomPseudo = false
        activity.customPseudoBean.saveToShared()
        activity.setPColor(colorIndex)
        // Limits are reset after the palette change so the seekbar colors below match the new one.
        activity.setDefLimit()
        activity.updateImageAndSeekbarColorList(activity.customPseudoBean)
    }
}
