/*
 * Forwards to android.util.Log only while the public isDebug flag is true, and the flag starts
 * false, so nothing is logged until it is set.
 */
package com.dorritro.lms.sdk.utils;

import android.util.Log;

/**
 * SDK日志, 仅isDebug时输出
 */
public class TLog {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }
}
