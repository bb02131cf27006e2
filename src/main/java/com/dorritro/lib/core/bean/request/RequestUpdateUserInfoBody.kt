/*
 * Profile update body: headIcon, nickname and sex, each a non-null String.
 */
package com.dorritro.lib.core.bean.request

data class RequestUpdateUserInfoBody(val headIcon: String, val nickname: String, val sex: String)
