package com.dorritro.lib.core.bean.response

/**
 * One message of the user's inbox; status 1 means read.
 */
data class ResponseMessage(
    val id: String = "",
    val title: String = "",
    val content: String = "",
    val createTime: String = "",
    var status: Int = 0
)
