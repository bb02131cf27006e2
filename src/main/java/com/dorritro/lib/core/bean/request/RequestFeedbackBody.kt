package com.dorritro.lib.core.bean.request

/**
 * fileSecret names an uploaded log file, when there is one.
 */
data class RequestFeedbackBody(val title: String, val content: String, val fileSecret: String? = null)
