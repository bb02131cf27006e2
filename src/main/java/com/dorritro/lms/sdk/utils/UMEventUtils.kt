/*
 * Thin wrappers over the analytics library's static calls: one submits the user's privacy-policy
 * choice, and the other two record an event by id, optionally with string attributes.
 */
package com.dorritro.lms.sdk.utils

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 友盟统计事件
 */
object UMEventUtils {
    fun submitPolicyGrantResult(context: Context, isAgree: Boolean) {
        UMConfigure.submitPolicyGrantResult(context, isAgree)
    }

    fun onEvent(context: Context, eventId: String) {
        MobclickAgent.onEvent(context, eventId)
    }

    fun onEventObject(context: Context, eventId: String, map: Map<String, String>) {
        MobclickAgent.onEvent(context, eventId, map)
    }
}
