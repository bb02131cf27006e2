package com.dorritro.lib.core.bean.base

/**
 * The servers' reply envelope: code "2000" means success.
 */
data class Resp<out T>(val code: String = "", val msg: String? = null, val data: T? = null)
