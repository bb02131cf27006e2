package com.dorritro.module.thermal.ir.activity

/**
 * Set the configuration callback after selecting the pseudo color type.
 */
internal class PseudoColorSelected(
    private val activity: BaseThermalActivity,
    private val color: Int
) : () -> Unit {
    override fun invoke() {
        // A preset color turns off the custom palette; saving it keeps that choice after restart.
        activity.customPseudoBean.useCustomPseudo = false
        activity.customPseudoBean.saveToShared()
        activity.pseudocolorMode = color
        // The default limits are set before the seekbar colors are redrawn.
        activity.setDefLimit()
        activity.updateImageAndSeekbarColorList(activity.customPseudoBean)
    }
}
