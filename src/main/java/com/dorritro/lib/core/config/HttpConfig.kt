package com.dorritro.lib.core.config

import com.dorritro.lib.core.common.SharedManager

/**
 * The app API's keys and addresses. Every address derives from one base address, the one App
 * saves through SharedManager.setBaseHost, so one setting points them all at another server.
 */
object HttpConfig {

    const val APP_KEY = "tc001-android"
    const val APP_SECRET = "tc001-android-secret"

    /** Used until App has saved a base address. */
    private const val DEFAULT_HOST = "https://api.vendor.example/"

    /** The base address, ending with "/". */
    val HOST: String
        get() = SharedManager.getBaseHost().ifEmpty { DEFAULT_HOST }.let { if (it.endsWith("/")) it else "$it/" }

    /**
     * These are getters, so every read uses the current HOST and a new base address applies to the
     * next request. HOST always ends with "/", so a base saved without one still joins these paths
     * with a single slash.
     */
    val LAST_VERSION_URL get() = "${HOST}api/v1/app/version/latest"
    val STATEMENT_URL get() = "${HOST}api/v1/app/statement"
    val PACKAGE_SN_LIST_URL get() = "${HOST}api/v1/package/sn/list"
    val PACKAGE_LATEST_URL get() = "${HOST}api/v1/package/latest"
    val USER_INFO_URL get() = "${HOST}api/v1/user/info"
    val UPDATE_USER_INFO_URL get() = "${HOST}api/v1/user/update"
    val UPDATE_PASS_URL get() = "${HOST}api/v1/user/password"
    val MESSAGE_LIST_URL get() = "${HOST}api/v1/message/list"
    val MESSAGE_READ_URL get() = "${HOST}api/v1/message/read"
    val FEEDBACK_URL get() = "${HOST}api/v1/feedback"
}
