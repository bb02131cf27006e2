/*
 * Validates email, registration password and HTTP URL text with precompiled patterns, and maps
 * server error codes to string resources by name.
 */
package com.dorritro.lms.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串校验及服务器错误码文案
 */
public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    //注册密码: 8-20位, 同时含字母和数字
    private static final Pattern REGISTER_PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{8,20}$");
    /**
     * Accepts only http or https, a host with no whitespace, slash, question mark or hash, an
     * optional port and an optional path.
     */
    private static final Pattern HTTP_URL = Pattern.compile("^https?://[^\\s/?#]+(:\\d+)?(/\\S*)?$");

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    public static boolean isRegisterPassword(String text) {
        return !TextUtils.isEmpty(text) && REGISTER_PASSWORD.matcher(text).matches();
    }

    public static boolean isHttpUrl(String text) {
        return !TextUtils.isEmpty(text) && HTTP_URL.matcher(text).matches();
    }

    /**
     * 错误码对应的文案: 字符串资源http_code<code>, 负数为http_code_z<-code>; 没有时为""
     */
    public static String getResString(Context context, int code) {
        // 401 looks up http_code401, and -3 looks up http_code_z3.
        String name = code < 0 ? "http_code_z" + (-code) : "http_code" + code;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getResString(Context context, String code) {
        // A non-numeric code throws NumberFormatException.
        return getResString(context, Integer.parseInt(code));
    }
}
