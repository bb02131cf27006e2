package com.dorritro.lib.core.bean.json

/**
 * The account SDK's app update answer.
 */
data class CheckVersionJson(val versionNo: String? = null, val downloadPageUrl: String? = null)
