/*
 * Shows short toasts through ToastUtils, from a string resource or from plain text.
 */
package com.dorritro.lib.core.tools

import com.blankj.utilcode.util.ToastUtils

object ToastTools {

    fun showShort(resId: Int) {
        ToastUtils.showShort(resId)
    }

    fun showShort(text: String) {
        ToastUtils.showShort(text)
    }
}
