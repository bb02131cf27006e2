/*
 * Stamps updateTime3D and, if irRender exists, rebuilds open3DTools from imageBytes and
 * pseudocolorMode and pushes it.
 */
package com.dorritro.module.thermal.ir.activity

internal fun IR3DThermalActivity.refreshPseudoModel() {
    updateTime3D = System.currentTimeMillis()
    irRender?.let {
        open3DTools.init(imageBytes!!, pseudocolorMode)
        irRender?.updatePseudoModel(open3DTools)
    }
}
