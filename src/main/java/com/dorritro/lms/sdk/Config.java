/*
 * Holds the SDK's shared constants: the native library name, request parameter values,
 * SharedPreferences keys, AccountManager account names, broadcast actions and screen orientations.
 * APP_KEY and APP_SECRET are the only non-final fields, so the app can assign them at runtime.
 * Every other value is fixed when the class is compiled or loaded.
 */
package com.dorritro.lms.sdk;

import android.content.pm.ActivityInfo;
import android.util.Base64;

/**
 * SDK配置
 */
public class Config {
    //native加密库名称
    public static final String NAME_ENCRYPT_LIBRARY = "lms_encrypt";

    //签名用的appKey/appSecret, 由App设置
    public static String APP_KEY = "";
    public static String APP_SECRET = "";

    public static final String CLIENT_TYPE = "2";
    public static final String SOURCE_TYPE = "1";
    public static final String API_VERSION = "v1";
    //OAuth客户端凭证(Basic)
    public static final String DEFAULT_AUTH_TOKEN = Base64.encodeToString("lms_app:lms_app".getBytes(), Base64.NO_WRAP);
    //token即将过期时自动重新登录
    public static final boolean AUTO_LOGIN = true;
    public static final String VALUE_GRANT_TYPE_PWD = "password";
    public static final String VALUE_SCOPE = "server";

    //SP key
    public static final String KEY_PRIVACY_AGREEMENT = "KEY_PRIVACY_AGREEMENT";
    /**
     * Each key is a plain string, so two features that use the same text as a key read and
     * overwrite the same stored value.
     */
    public static final String KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    public static final String KEY_REMEMBER_PASSWORD = "KEY_REMEMBER_PASSWORD";
    public static final String KEY_SERVICE_AGREEMENT_JSON = "KEY_SERVICE_AGREEMENT_JSON_";
    public static final String KEY_STATEMENT_JSON = "KEY_STATEMENT_JSON_";
    public static final String KEY_COMPONENTS_JSON = "KEY_COMPONENTS_JSON_";

    //AccountManager账户名: 当前登录账户, 历史账户
    public static final String KEY_DEFAULT_ACCOUNT_NAME = "LMS_DEFAULT_ACCOUNT";
    /**
     * AccountManagerHelper.getLoggedUsers skips accounts with this name and with the default
     * account name, so neither appears as a past user.
     */
    public static final String KEY_MANAGER_ACCOUNT_NAME = "LMS_MANAGER_ACCOUNT";

    //广播
    public static final String ACTION_BROADCAST_LOGIN = "com.dorritro.lms.sdk.ACTION_LOGIN";
    public static final String ACTION_BROADCAST_LOGOFF = "com.dorritro.lms.sdk.ACTION_LOGOFF";

    //屏幕方向
    public static final int SCREEN_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * Both orientation constants are ActivityInfo values, so either one can be passed directly to
     * Activity.setRequestedOrientation.
     */
    public static final int SCREEN_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
}
