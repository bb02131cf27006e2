/*
 * Statement request body: product, language and an integer type.
 */
package com.dorritro.lib.core.bean.request

data class RequestStatementBody(val product: String, val language: String, val type: Int)
