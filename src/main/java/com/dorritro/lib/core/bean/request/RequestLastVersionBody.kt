/*
 * Latest-version request body: the app name and a language code.
 */
package com.dorritro.lib.core.bean.request

data class RequestLastVersionBody(val appName: String, val language: String)
