/*
 * Static helpers that show a short toast from a string resource or a plain string.
 */
package com.dorritro.lms.sdk.weiget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast
 */
public class TToast {
    public static void shortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
