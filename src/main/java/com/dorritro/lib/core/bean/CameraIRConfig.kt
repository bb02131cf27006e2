package com.dorritro.lib.core.bean

/**
 * The camera screen's settings, saved as JSON by CameraLiveDateUtil.
 */
data class CameraIRConfig(
    var irSettingBean: IRSettingBean = IRSettingBean(),
    var auto_shutter: Boolean = true,
    var openAudioRecord: Boolean = false,
    /** photo delay in seconds: 0, 3 or 6 */
    var delayTime: Int = 0
)
