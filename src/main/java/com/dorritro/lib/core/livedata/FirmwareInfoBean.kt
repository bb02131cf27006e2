/*
 * Holds firmware update details, with remoteVersion defaulting to "1.0".
 */
package com.dorritro.lib.core.livedata

data class FirmwareInfoBean(
        var remoteVersion: String = "1.0",
        var describe: String = "",
        var fileUrl: String = "",
        var softCode:String = ""
)
