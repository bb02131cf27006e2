package com.dorritro.lib.core.bean.request

/**
 * Query of the update packages for a device: softCode and version narrow it when set.
 */
data class RequestSnListBody(
    val sn: String,
    val queryTime: String,
    val softCode: String?,
    val language: String,
    val version: String?
)
