package com.dorritro.lib.core.bean

/**
 * Every field has a default, so an empty constructor call yields a watermark titled "DORRITRO" with
 * no address and both flags off.
 */
data class WatermarkBean(
    var title:String = "DORRITRO",
    var address:String = "",
    var addTime:Boolean = false,
    var isSel:Boolean = false
)
