package com.dorritro.lib.ui.config

/**
 * Codes of the camera menu's edit list (MenuSecondView, panel 6). The IR item is code 1: it is the
 * one that setSixAdapterDefaultState selects.
 */
object CameraHelp {
    /**
     * setSixAdapterDefaultState selects by this value, so renumbering moves the default selection.
     */
    const val TYPE_SET_IR = 1
    const val TYPE_SET_PREVIEWCONFIG = 2
    const val TYPE_SET_RH = 3
    const val TYPE_SET_ZOOM = 4
}
