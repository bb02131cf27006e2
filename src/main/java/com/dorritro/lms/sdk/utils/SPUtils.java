/*
 * Wraps the SDK's private preferences file behind one instance per application context. Values are
 * stored by their runtime type and read back either as text or typed by a default.
 */
package com.dorritro.lms.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences
 */
public class SPUtils {
    private static SPUtils mInstance;
    private final SharedPreferences mSp;
    private final Context mAppContext;

    private SPUtils(Context context) {
        mAppContext = context.getApplicationContext();
        mSp = mAppContext.getSharedPreferences("lms_sdk_sp", Context.MODE_PRIVATE);
    }

    // follows the current application (a new one in the same process does not keep the old)
    public static SPUtils getInstance(Context context) {
        if (null == mInstance || mInstance.mAppContext != context.getApplicationContext()) {
            mInstance = new SPUtils(context);
        }
        return mInstance;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mSp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, including null, is stored as text: a Double 1.5 becomes "1.5" and
            // null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while the in-memory value is readable at once.
        editor.apply();
    }

    /**
     * @return 保存的值, 未保存时为字符串"null"
     */
    public Object get(String key) {
        // Any stored type comes back as text, e.g. an Integer 3 as "3".
        return String.valueOf(mSp.getAll().get(key));
    }

    /**
     * @param defaultValue 默认值, 其类型决定读取的类型
     */
    public Object get(String key, Object defaultValue) {
        // A stored value whose type differs from the default's makes the typed getter throw
        // ClassCastException.
        if (defaultValue instanceof Boolean) {
            return mSp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return mSp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mSp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, including null, reads a String, and a null default returns null when
        // the key is missing.
        return mSp.getString(key, (String) defaultValue);
    }
}
