/*
 * Reports the device's system language in the SDK's codes and the language the SDK itself is set
 * to.
 */
package com.dorritro.lms.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.dorritro.lms.sdk.LMS;

import java.util.Locale;

/**
 * 语言工具
 */
public class LanguageUtil {
    public static Locale getSystemLocal() {
        // Resources.getSystem reads the system configuration, so a locale set on the app's own
        // resources does not change this result.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * @return 系统语言: 简体中文"CN", 繁体中文"HK", 其他为语言代码(如"en")
     */
    public static String getCurrentLanguage() {
        Locale locale = getSystemLocal();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            // zh-CN and zh-Hans-SG give "CN", while zh-TW and zh-HK give "HK".
            return "CN".equals(country) || "Hans".equals(locale.getScript()) ? "CN" : "HK";
        }
        return locale.getLanguage();
    }

    /**
     * @return 请求头languageId及app版本查询所用的语言: SDK当前语言
     */
    public static String getLanguageId(Context context) {
        return LMS.getInstance().getLanguage();
    }
}
