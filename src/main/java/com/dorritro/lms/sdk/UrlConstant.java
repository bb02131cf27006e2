/*
 * Builds every endpoint address from one server base. The static initializer calls setBaseUrl once
 * with no address. setBaseUrl adds a trailing slash to the base if it lacks one, stores the result
 * in BASE_URL and rewrites every address field from the PATH_ constants. Later calls with a new
 * base or a different project type rebuild all of them together. Code that has already read an
 * address keeps the value it read.
 */
package com.dorritro.lms.sdk;

import android.text.TextUtils;

/**
 * 接口地址: 每个地址都由BASE_URL加上下面的路径组成
 */
public class UrlConstant {
    //未保存过服务器地址时使用的地址
    public static final String DEFAULT_BASE_URL = "https://api.example/";

    //路径(DOI项目没有"api/v1/"前缀)
    public static final String PATH_PREFIX = "api/v1/";
    /**
     * Only login and token refresh have DOI-specific paths. All other paths serve both project
     * types, and for non-DOI projects they sit after PATH_PREFIX.
     */
    public static final String PATH_LOGIN = "auth/oauth/token";
    public static final String PATH_LOGIN_DOI = "auth/login";
    public static final String PATH_REFRESH_TOKEN_DOI = "auth/refresh";
    public static final String PATH_REGISTER = "user/register";
    public static final String PATH_SEND_VERCODE = "user/sendEmailCode";
    public static final String PATH_GET_USERINFO = "user/info";
    public static final String PATH_SET_USERINFO = "user/update";
    public static final String PATH_RESET_PASS = "user/updatePassword";
    public static final String PATH_FORGET_PASS = "user/forgetPassword";
    public static final String PATH_DELETE_USER = "user/delete";
    public static final String PATH_BIND = "user/bind";
    public static final String PATH_GET_USER_CAR = "user/vehicles";
    public static final String PATH_USER_STATEMENT = "statement/latest";
    public static final String PATH_GET_USER_DEVICE = "device/list";
    public static final String PATH_WAIT_TRANSFER_DEVICE = "device/waitTransferList";
    public static final String PATH_RECEIVE_TRANSFER_DEVICE = "device/receiveTransfer";
    public static final String PATH_REJECT_TRANSFER_DEVICE = "device/rejectTransfer";
    public static final String PATH_BIND_DEVICE = "device/bind";
    public static final String PATH_UNBIND_DEVICE = "device/unbind";
    public static final String PATH_TRANSFER_DEVICE_CODE = "device/transferCode";
    public static final String PATH_TRANSFER_DEVICE = "device/transfer";
    public static final String PATH_GET_GRAPHICAL_CODE = "code/graphical";
    public static final String PATH_CHECK_GRAPHICAL_CODE = "code/checkGraphical";
    public static final String PATH_QUERY_COUNTRY_LIST = "area/countries";
    public static final String PATH_QUERY_AREA_LIST = "area/regions";
    public static final String PATH_UPLOAD_LOG_FILE = "file/uploadLog";
    public static final String PATH_UPLOAD_FILE = "file/upload";
    public static final String PATH_APP_VERSION_UPDATE = "app/version";

    /**
     * After each setBaseUrl call BASE_URL ends in '/'. It is null only before the static block
     * runs, and setBaseUrl uses that null to choose DEFAULT_BASE_URL.
     */
    public static String BASE_URL;
    /**
     * These address fields, including BIND_URL and GET_USER_CAR_URL despite their different
     * naming, are null until the static block runs. Every setBaseUrl call overwrites all of them.
     */
    public static String URL_LOGIN;
    public static String URL_REFRESH_TOKEN;
    public static String URL_REGISTER;
    public static String URL_SEND_VERCODE;
    public static String URL_GET_USERINFO;
    public static String URL_SET_USERINFO;
    public static String URL_RESET_PASS;
    public static String URL_FORGET_PASS;
    public static String URL_DELETE_USER;
    public static String BIND_URL;
    public static String GET_USER_CAR_URL;
    public static String URL_USER_STATEMENT;
    public static String URL_GET_USER_DEVICE;
    public static String URL_WAIT_TRANSFER_DEVICE;
    public static String URL_RECEIVE_TRANSFER_DEVICE;
    public static String URL_REJECT_TRANSFER_DEVICE;
    public static String URL_BIND_DEVICE;
    public static String URL_UNBIND_DEVICE;
    public static String URL_TRANSFER_DEVICE_CODE;
    public static String URL_TRANSFER_DEVICE;
    public static String URL_GET_GRAPHICAL_CODE;
    public static String URL_CHECK_GRAPHICAL_CODE;
    public static String URL_QUERY_COUNTRY_LIST;
    public static String URL_QUERY_AREA_LIST;
    public static String URL_UPLOAD_LOG_FILE;
    public static String URL_UPLOAD_FILE;
    public static String URL_APP_VERSION_UPDATE;

    static {
        // Class loading fills BASE_URL with DEFAULT_BASE_URL and builds every address with the
        // non-DOI paths. The fields above have no initializers, and they are declared before this
        // block, so nothing resets the values it sets.
        setBaseUrl(null, false);
    }

    /**
     * 设置服务器地址并重建所有接口地址
     *
     * @param baseUrl 服务器地址; 空或"null"(未保存过的SP值)时保留当前地址, 尚无地址时用默认地址
     */
    public static void setBaseUrl(String baseUrl, boolean isDOIProject) {
        // An unsaved preference that was read back as the text "null" counts as no address. For
        // example, if BASE_URL is still null the default is used. If a base was set earlier it is
        // kept, so setBaseUrl(null, true) only switches the path scheme.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.equals("null", baseUrl)) {
            baseUrl = BASE_URL == null ? DEFAULT_BASE_URL : BASE_URL;
        }
        // Adds the slash the paths need. For example, a base "S" becomes "S/", which gives
        // "S/api/v1/user/info" and not "Sapi/v1/user/info". A base that already ends in '/' is
        // left unchanged.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        BASE_URL = baseUrl;
        // DOI addresses sit directly under the base, and the others get the api/v1/ prefix. With
        // base "S/", the DOI login is "S/auth/login" and the non-DOI login is
        // "S/api/v1/auth/oauth/token".
        String api = isDOIProject ? baseUrl : baseUrl + PATH_PREFIX;
        URL_LOGIN = api + (isDOIProject ? PATH_LOGIN_DOI : PATH_LOGIN);
        //OAuth刷新token与登录同一地址(grant_type=refresh_token)
        URL_REFRESH_TOKEN = isDOIProject ? api + PATH_REFRESH_TOKEN_DOI : URL_LOGIN;
        // From here on, each address is api plus its path, and the path is the same for both
        // project types.
        URL_REGISTER = api + PATH_REGISTER;
        URL_SEND_VERCODE = api + PATH_SEND_VERCODE;
        URL_GET_USERINFO = api + PATH_GET_USERINFO;
        URL_SET_USERINFO = api + PATH_SET_USERINFO;
        URL_RESET_PASS = api + PATH_RESET_PASS;
        URL_FORGET_PASS = api + PATH_FORGET_PASS;
        URL_DELETE_USER = api + PATH_DELETE_USER;
        BIND_URL = api + PATH_BIND;
        GET_USER_CAR_URL = api + PATH_GET_USER_CAR;
        URL_USER_STATEMENT = api + PATH_USER_STATEMENT;
        URL_GET_USER_DEVICE = api + PATH_GET_USER_DEVICE;
        URL_WAIT_TRANSFER_DEVICE = api + PATH_WAIT_TRANSFER_DEVICE;
        URL_RECEIVE_TRANSFER_DEVICE = api + PATH_RECEIVE_TRANSFER_DEVICE;
        URL_REJECT_TRANSFER_DEVICE = api + PATH_REJECT_TRANSFER_DEVICE;
        URL_BIND_DEVICE = api + PATH_BIND_DEVICE;
        URL_UNBIND_DEVICE = api + PATH_UNBIND_DEVICE;
        URL_TRANSFER_DEVICE_CODE = api + PATH_TRANSFER_DEVICE_CODE;
        URL_TRANSFER_DEVICE = api + PATH_TRANSFER_DEVICE;
        URL_GET_GRAPHICAL_CODE = api + PATH_GET_GRAPHICAL_CODE;
        URL_CHECK_GRAPHICAL_CODE = api + PATH_CHECK_GRAPHICAL_CODE;
        URL_QUERY_COUNTRY_LIST = api + PATH_QUERY_COUNTRY_LIST;
        URL_QUERY_AREA_LIST = api + PATH_QUERY_AREA_LIST;
        URL_UPLOAD_LOG_FILE = api + PATH_UPLOAD_LOG_FILE;
        URL_UPLOAD_FILE = api + PATH_UPLOAD_FILE;
        URL_APP_VERSION_UPDATE = api + PATH_APP_VERSION_UPDATE;
    }
}
