package com.dorritro.lib.core.bean.livedata

/**
 * Firmware upgrade state: 100 ready, 301 checking, 302 done (versionInfo is the device's new
 * version), 200 sent, 400 no package, 1001 download needed, -1 error.
 */
class UpdatePackageBean(val action: Int, version: String = "") {
    /**
     * Defaults to empty. The codes above give it a meaning only for 302.
     */
    val versionInfo: String = version
}
