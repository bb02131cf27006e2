/*
 * Statement reply carrying one url, empty string by default.
 */
package com.dorritro.lib.core.bean.response

data class ResponseStatement(val url: String = "")
