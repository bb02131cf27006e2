package com.dorritro.lib.core.bean.livedata

/** A checked firmware file ready to be written to the device. */
data class FirmwareBean(val path: String)
