/*
 * Paging request for the message list: page number and size.
 */
package com.dorritro.lib.core.bean.request

data class RequestMessageListBody(val page: Int, val pageSize: Int)
