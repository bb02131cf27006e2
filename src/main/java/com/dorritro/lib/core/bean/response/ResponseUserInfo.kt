/*
 * User info reply: dorritroId, userName and url, each empty by default.
 */
package com.dorritro.lib.core.bean.response

data class ResponseUserInfo(val dorritroId: String = "", val userName: String = "", val url: String = "")
