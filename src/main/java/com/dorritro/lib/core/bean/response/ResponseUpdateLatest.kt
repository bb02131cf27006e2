/*
 * Latest-package reply carrying one url, empty string by default.
 */
package com.dorritro.lib.core.bean.response

data class ResponseUpdateLatest(val url: String = "")
