package com.dorritro.lib.core.bean.response

/**
 * The newest app version: upgradeFlag 1 means the update is required.
 */
data class ResponseLastVersion(
    val versionCode: Int = 0,
    val versionName: String = "",
    val upgradeFlag: Int = 0,
    val url: String = ""
)
