package com.dorritro.lib.core.http

import com.blankj.utilcode.util.Utils
import com.dorritro.lib.core.R

/**
 * The message shown for an error code: HTTP 401 (token invalid), 504 (server error), the
 * pseudo-codes 499 (no network) and 408 (timeout); any other code gets the default message.
 */
object ErrorCodeMsg {

    /**
     * Every unlisted code, "default" or "500" for example, maps to http_code_default.
     */
    fun getMsg(code: String): String = Utils.getApp().getString(
        when (code) {
            "401" -> R.string.http_code_401
            "504" -> R.string.http_code_504
            "499" -> R.string.http_code_499
            "408" -> R.string.http_code_408
            else -> R.string.http_code_default
        }
    )
}
