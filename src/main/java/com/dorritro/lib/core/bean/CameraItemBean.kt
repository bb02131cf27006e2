package com.dorritro.lib.core.bean

/**
 * One item of the camera screen's toolbar: type 0 is the photo delay, whose time cycles 0, 3, 6 s.
 */
data class CameraItemBean(
    val name: String,
    val type: Int,
    var time: Int = 0,
    var isSel: Boolean = false
) {
    /**
     * Steps the delay 0 → 3 → 6 → 0. Any other value starts again at 0.
     */
    fun changeDelayType() {
        time = when (time) {
            0 -> 3
            3 -> 6
            else -> 0
        }
    }
}
