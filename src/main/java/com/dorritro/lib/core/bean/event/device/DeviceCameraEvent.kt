package com.dorritro.lib.core.bean.event.device

/** Camera state changes; action 101 means the camera is ready again. */
data class DeviceCameraEvent(val action: Int)
