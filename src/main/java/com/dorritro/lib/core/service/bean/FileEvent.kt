package com.dorritro.lib.core.service.bean

/**
 * Firmware download state posted by FirmwareWorker: 101 started, 200 done, 400 failed, 0 unknown.
 */
data class FileEvent(val action: Int, val url: String, val filePath: String = "")
