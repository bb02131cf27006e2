/*
 * Update result: flag, soft code, text, remote and local versions.
 */
package com.dorritro.lib.core.bean.livedata

data class UpdateInfoBean(
    val hasUpdate: Boolean,
    val softCode: String,
    val info: String,
    val remoteVersion: String,
    val localVersion: String
)
