/*
 * Latest-package request body: the sn and an integer businessId.
 */
package com.dorritro.lib.core.bean.request

data class RequestUpdateLatestBody(val sn: String, val businessId: Int)
