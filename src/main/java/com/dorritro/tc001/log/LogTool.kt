/*
 * Writes one multi-line info record to XLog. The record holds fixed build values (flavor, version
 * code, version name and a version suffix) and the device's Build fields. SplashActivity calls it
 * once per creation.
 */
package com.dorritro.tc001.log

import android.os.Build

import com.elvishew.xlog.XLog

object LogTool {

    fun logInfo() {
        try {
            val sb = StringBuilder()
            sb.append("Info").append("\n")
            sb.append("FLAVOR: prod").append("\n")
            sb.append("VERSION_CODE: 2420").append("\n")
            sb.append("VERSION_NAME: 2.42.001").append("\n")

            sb.append("VERSION_DATE: 241025").append("\n")

            sb.append("BRAND: " + Build.BRAND).append("\n")
            sb.append("MODEL: " + Build.MODEL).append("\n")
            sb.append("PRODUCT: " + Build.PRODUCT).append("\n")
            sb.append("CPU_ABI: " + Build.CPU_ABI).append("\n")
            sb.append("SDK_INT: " + Build.VERSION.SDK_INT).append("\n")
            sb.append("RELEASE: " + Build.VERSION.RELEASE).append("\n")
            XLog.i(sb)
        } catch (e: Exception) {
            // An exception raised while building the text is logged at error level and not passed
            // up to the caller.
            XLog.e("log error: ${e.message}")
        }
    }

}
