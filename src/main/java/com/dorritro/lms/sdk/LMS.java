/*
 * Singleton entry point through which an app handles account login, registration, profile and
 * device management, legal-text fetching, file uploads and update checks. init must run first,
 * because it sets the static context, starts the xUtils HTTP layer and creates the account helper
 * that nearly every later call reads through. Network methods build RequestParams, post them
 * through HttpProxy to a UrlConstant endpoint, and turn the reply or transport failure into a
 * result bean for a callback the caller supplies. Many of these methods answer at once, without
 * sending a request, when no user is logged in. Login, sync and logout listeners are held in
 * fields and fired once each by loginCallback, syncCallback and logoutCallback. Account data and
 * login history live in the account helper, while settings and cached texts live in SPUtils.
 */
package com.dorritro.lms.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.activity.LmsEnvConfigureActivity;
import com.dorritro.lms.sdk.activity.LmsLoginActivity;
import com.dorritro.lms.sdk.activity.LmsLoginDialogActivity;
import com.dorritro.lms.sdk.activity.LmsModifyNameActivity;
import com.dorritro.lms.sdk.activity.LmsModifyPassActivity;
import com.dorritro.lms.sdk.activity.LmsUserInfoActivity;
import com.dorritro.lms.sdk.activity.info.LmsInfoActivity;
import com.dorritro.lms.sdk.bean.AppInfoBean;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.bean.DeviceBean;
import com.dorritro.lms.sdk.bean.HistoryUserBean;
import com.dorritro.lms.sdk.bean.LogFileParamsBean;
import com.dorritro.lms.sdk.bean.LoginBean;
import com.dorritro.lms.sdk.bean.MobileInfoBean;
import com.dorritro.lms.sdk.bean.PersonInfoBean;
import com.dorritro.lms.sdk.bean.RegisterBean;
import com.dorritro.lms.sdk.bean.UserInfoBean;
import com.dorritro.lms.sdk.bean.VehicleBean;
import com.dorritro.lms.sdk.encryption.Encryption;
import com.dorritro.lms.sdk.helper.AccountManagerHelper;
import com.dorritro.lms.sdk.helper.RefreshTokenTask;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.listener.ILoginCallback;
import com.dorritro.lms.sdk.listener.ILogoutCallback;
import com.dorritro.lms.sdk.listener.IPersonCallback;
import com.dorritro.lms.sdk.listener.IRegisterCallback;
import com.dorritro.lms.sdk.listener.ISycnCallback;
import com.dorritro.lms.sdk.listener.IUserCallback;
import com.dorritro.lms.sdk.network.HttpProxy;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.network.ResponseBean;
import com.dorritro.lms.sdk.utils.AesHelper;
import com.dorritro.lms.sdk.utils.DateUtils;
import com.dorritro.lms.sdk.utils.ImageUtil;
import com.dorritro.lms.sdk.utils.LanguageUtil;
import com.dorritro.lms.sdk.utils.NetworkUtil;
import com.dorritro.lms.sdk.utils.ParamsUtil;
import com.dorritro.lms.sdk.utils.SPUtils;
import com.dorritro.lms.sdk.utils.SystemUtil;
import com.dorritro.lms.sdk.utils.TLog;
import com.dorritro.lms.sdk.utils.UMEventUtils;
import com.dorritro.lms.sdk.weiget.LmsPrivacyDialog;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every setter returns the static mInstance rather than this. Chained configuration calls
 * therefore act on the instance that getInstance created, and that instance must exist before init
 * or any setter is used.
 */
public class LMS {

    //请求成功
    public static final int SUCCESS = 2000;
    //请求失败
    public static final int FAIL = -1;
    /**
     * Result code used when an operation is refused because no user is logged in. syncUserInfo
     * also treats this code in a server reply as an expired session and logs the user out.
     */
    public static final int INVALID = 401;
    /**
     * Result code put into a callback bean when the HTTP layer reports an exception. login also
     * sets it when the reply cannot be parsed as JSON.
     */
    public static final int ERROR = -1000;

    /**
     * Set only through setUrlType. It selects the DOI variants: body fields "account"/"password"
     * instead of OAuth query parameters at login, the "account" field at registration, the
     * unwrapping of a "data" object in login replies, and the separate environment table in
     * getEnvType.
     */
    private boolean mIsDOIProject;
    /**
     * One-shot listener stored by activityLogin and dialogLogin. loginCallback fires it and then
     * clears it. The direct login method takes its own callback and never uses this field.
     */
    private ILoginCallback mILoginCallback;
    private IRegisterCallback mIRegisterCallback;

    /**
     * Pending sync listener. It fires true when updatePersonData stores a profile and false when
     * syncUserInfo fails. syncCallback clears it after each call, so any later result has no
     * listener unless a new one is registered.
     */
    private ISycnCallback mISycnCallback;
    private ILogoutCallback mILogoutCallback;
    /**
     * Cached manual-library and extra JSON strings. activityInfo(String, String) overwrites them
     * with its arguments on each call, while activityInfo() ignores them and passes empty strings
     * instead.
     */
    private String mLibJson;
    private String mOtherJson;
    /**
     * Static application context assigned in init. SPUtils, the account helper, broadcasts and
     * resource lookups all go through it, so calling any of them before init fails.
     */
    public static Context mContext;
    /**
     * Software code sent as the only element of softCodeList in checkAppUpdate. It stays null
     * unless setSoftwareCode is called first.
     */
    private String mSoftwareCode;

    // the user info replies' bean
    private CommonBean mCommonBean = null;
    private static LMS mInstance;
    /**
     * Orientation that SDK screens are expected to read through getScreenOrientation. It defaults
     * to portrait until setScreenOrientation replaces it.
     */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Version record filled by checkAppUpdate: the first server entry, or an empty bean when the
     * server list is empty. It stays null until a successful check, and startUpdateApp and
     * startUpdateApp1 return early while it is null.
     */
    private AppInfoBean mAppInfoBean;
    /**
     * Local avatar path copied into the profile only by syncUserInfo. Other profile fetches leave
     * the stored head path untouched.
     */
    private String mLocalHeadPath;
    private int mTitleGravity = Gravity.CENTER;

    //AppUpdateManager实例
    private AppUpdateManager mAppUpdateManager;
    //AppUpdateInfo对象用来获取App更新信息
    private AppUpdateInfo mAppUpdateInfo;

    /**
     * Created in init from the application context. It holds the login state, per-account data
     * such as tokens and passwords, and the login-history record.
     */
    private AccountManagerHelper mAccountManagerHelper;

    /**
     * The instance is created lazily on first call and the same object is returned afterwards.
     */
    public static LMS getInstance() {
        if (null == mInstance) {
            mInstance = new LMS();
        }
        return mInstance;
    }

    /**
     * native加密算法
     */
    static {
        // Runs once when the class is first initialized, before any LMS method can run. If the
        // library cannot be loaded, class initialization throws and no LMS method is reachable.
        System.loadLibrary(Config.NAME_ENCRYPT_LIBRARY);
    }

    /**
     * Delegates to the overload with isDebug true. That overload has an empty body.
     */
    public void initGreendao() {
        initGreendao(true);
    }

    /**
     * 初始化
     *
     * @param application 上下文Context
     * @return LMS
     */
    public LMS init(Application application) {
        // xUtils must be initialized before any RequestParams is built or any request is sent
        // through HttpProxy.
        x.Ext.init(application);
        mContext = application.getApplicationContext();
        mAccountManagerHelper = AccountManagerHelper.getInstance(mContext);
        // init always clears the DOI flag and applies the stored base URL as non-DOI. A DOI app
        // therefore has to call setUrlType(true) after init, or its setting is lost.
        setUrlType(false);
        return mInstance;
    }

    public void initGreendao(boolean isDebug){};

    public void showPrivacyDialog(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // The privacy-agreement flag persisted in SPUtils decides the path taken. When it is set,
        // analytics is initialized at once with multi-process event support. When it is not set,
        // the dialog is shown and analytics starts only from the agree listener.
        boolean isAgreePrivacyPolicy = (boolean) SPUtils.getInstance(mContext).get(Config.KEY_PRIVACY_AGREEMENT, false);
        if (isAgreePrivacyPolicy) {
            UMEventUtils.INSTANCE.submitPolicyGrantResult(mContext, true);
            UMConfigure.init(mContext, appKey, channel, deviceType, pushSecret);
            UMConfigure.setProcessEvent(true);//支持多进程打点
        } else {
            LmsPrivacyDialog dialog = new LmsPrivacyDialog(context);
            // The agree listener persists the flag first, so the next call to this method skips
            // the dialog. It then reports the grant and initializes analytics with the same
            // arguments as the already-agreed path. No reject listener is set.
            dialog.setAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtils.getInstance(mContext).put(Config.KEY_PRIVACY_AGREEMENT, true);
                    UMEventUtils.INSTANCE.submitPolicyGrantResult(mContext, true);
                    UMConfigure.init(mContext, appKey, channel, deviceType, pushSecret);
                    UMConfigure.setProcessEvent(true);//支持多进程打点
                }
            }).setRejectListener(null).show();
            // The refusal is reported right after show returns, before the user has answered. An
            // agreement that follows then reports true from the listener.
            UMEventUtils.INSTANCE.submitPolicyGrantResult(mContext, false);
        }
    }

    public LMS setUrlType(boolean isDOIProject) {
        mIsDOIProject = isDOIProject;
        String urlDesc = (String) SPUtils.getInstance(mContext).get("KEY_BASE_URL");
        if (TextUtils.equals(urlDesc, "https://api-legacy.example/")) {
            SPUtils.getInstance(mContext).put("KEY_BASE_URL", "https://api.example/");
            urlDesc = "https://api.example/";
        }

        // Only a DOI project falls back to the UAT host when the stored value reads "null". A
        // non-DOI project hands that text to UrlConstant unchanged.
        if (isDOIProject && TextUtils.equals(urlDesc, "null")) {
            urlDesc = "https://doi-uat.example/";
        }

        UrlConstant.setBaseUrl(urlDesc, isDOIProject);
        return mInstance;
    }

    /**
     * 获取当前环境类型
     *
     * @return 0-开发环境；1-预发布；2-正式环境（DOI项目为UAT环境）；-1-未知环境
     */
    public int getEnvType() {
        // Maps UrlConstant.BASE_URL to an environment code by exact string match, so a URL missing
        // its trailing slash gives -1. In DOI mode the UAT host counts as 2. In non-DOI mode both
        // the current and the legacy production hosts give 2, and the pre-release host gives 1.
        if (mIsDOIProject) {
            if (TextUtils.equals(UrlConstant.BASE_URL, "http://devapi.example:8012/")) {
                return 0;
            } else if (TextUtils.equals(UrlConstant.BASE_URL, "https://doi-uat.example/")) {
                return 2;
            } else {
                return -1;
            }
        } else {
            if (TextUtils.equals(UrlConstant.BASE_URL, "http://devapi.example:8012/")) {
                return 0;
            } else if (TextUtils.equals(UrlConstant.BASE_URL, "http://api-pre.example:8022/")) {
                return 1;
            } else if (TextUtils.equals(UrlConstant.BASE_URL, "https://api.example/") || TextUtils.equals(UrlConstant.BASE_URL, "https://api-legacy.example/")) {
                return 2;
            } else {
                return -1;
            }
        }

    }

    public LMS setProductType(String typeJson) {
        // Stores the caller's JSON string as-is, without parsing it. getProductType returns
        // exactly this string.
        SPUtils.getInstance(mContext).put(Config.KEY_PRODUCT_TYPE, typeJson);
        return mInstance;
    }

    public LMS setSoftwareCode(String softwareCode) {
        mSoftwareCode = softwareCode;
        return mInstance;
    }

    public LMS setEnabledLog(boolean isDebug) {
        // The logging switch is a static flag on TLog, so it affects all logging that checks it,
        // not only calls made from this class.
        TLog.isDebug = isDebug;
        return mInstance;
    }

    public LMS setLanguage(String language) {
        // Null or empty input saves the current language from LanguageUtil, so the stored key is
        // always filled after this call.
        if (TextUtils.isEmpty(language)) {
            language = LanguageUtil.getCurrentLanguage();
        }
        SPUtils.getInstance(mContext).put(Config.KEY_LANGUAGE, language);

        return mInstance;
    }

    public String getLanguage() {
        // Normalizes the stored language for callers. The text "null" returns LanguageUtil's
        // current language without further mapping. "zh-CN" or "zh_CN" gives "CN", and "zh-TW" or
        // "zh_TW" gives "HK". Any other value, such as "en", is returned as stored. getStatement
        // uses the result as a cache-key suffix.
        String languageUS = (String) SPUtils.getInstance(mContext).get(Config.KEY_LANGUAGE);
        if (TextUtils.equals("null", languageUS)) {
            return LanguageUtil.getCurrentLanguage();
        }

        if (TextUtils.equals(languageUS, "zh-CN") || TextUtils.equals(languageUS, "zh_CN")) {
            return "CN";
        }

        if (TextUtils.equals(languageUS, "zh-TW") || TextUtils.equals(languageUS, "zh_TW")) {
            return "HK";
        }

        return languageUS;
    }

    //私有项目判断
    public boolean isDOIProject() {
        return mIsDOIProject;
    }

    /**
     * 获取标题对齐方式
     */
    public int getTitleGravity() {
        return mTitleGravity;
    }

    /**
     * 设置标题对齐方式
     */
    public LMS setTitleGravity(int titleGravityType) {
        mTitleGravity = titleGravityType;
        return mInstance;
    }

    public String getMobileInfo() {
        // Builds a device and app snapshot and returns it as JSON. WriteMapNullValue keeps fields
        // that were never set as explicit null keys instead of dropping them.
        MobileInfoBean mobileInfoBean = new MobileInfoBean();
        mobileInfoBean.versionName = SystemUtil.getAppVersionName(mContext);
        mobileInfoBean.versionCode = SystemUtil.getAppVersionCode(mContext);
        mobileInfoBean.sdkVersion = "3.12.05";
        mobileInfoBean.availMemory = SystemUtil.getAvailMemory(mContext);
        mobileInfoBean.availExternalStorage = SystemUtil.getAvailableExternalStorage(mContext);
        mobileInfoBean.model = android.os.Build.MODEL;
        mobileInfoBean.display = android.os.Build.DISPLAY;
        mobileInfoBean.language = getLanguage();
        mobileInfoBean.systemLanguage = LanguageUtil.getSystemLocal().getLanguage();
        mobileInfoBean.brand = android.os.Build.BRAND;
        mobileInfoBean.phoneVersion = android.os.Build.VERSION.RELEASE;
        mobileInfoBean.currentTime = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // Gives the short, non-daylight display name of the default time zone.
        mobileInfoBean.timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        // Account fields are added only while a user is logged in. The stored local profile
        // supplies the user's own ID, and an empty string is used when there is no stored profile.
        if (isLogin()) {
            mobileInfoBean.email = getLoginName();
            mobileInfoBean.userId = mAccountManagerHelper.getAccountDataByKey("USER_ID", true);
            mobileInfoBean.dorritroId = getLocalUserInfo() != null ? getLocalUserInfo().dorritroId : "";
        }

        mobileInfoBean.resolution = SystemUtil.getResolution(mContext);
        // The screen size is measured through whatever activity SystemUtil currently reports.
        mobileInfoBean.screenInch = SystemUtil.getScreenInch(SystemUtil.getCurrentActivity());
        TLog.i("bcf", "手机相关信息：" + JSONObject.toJSONString(mobileInfoBean, SerializerFeature.WriteMapNullValue));
        // Serializes the bean a second time for the return value, with the same settings as the
        // log line above, so the two texts match.
        return JSONObject.toJSONString(mobileInfoBean, SerializerFeature.WriteMapNullValue);
    }

    /**
     * 设置Activity屏幕显示方向
     */
    public LMS setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
        return mInstance;
    }

    /**
     * 设置APP_KEY
     */
    public LMS setAppKey(String appKey) {
        // Null or empty input is ignored and the previous Config.APP_KEY is kept. setAppSecret
        // treats Config.APP_SECRET the same way.
        if (!TextUtils.isEmpty(appKey)) {
            Config.APP_KEY = appKey;
        }
        return mInstance;
    }

    /**
     * 设置APP_SECRET
     */
    public LMS setAppSecret(String appSecret) {
        if (!TextUtils.isEmpty(appSecret)) {
            Config.APP_SECRET = appSecret;
        }
        return mInstance;
    }

    /**
     * 获取Activity屏幕显示方向
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Delivers a login result to the listener stored by activityLogin or dialogLogin, then clears
     * it. Later results are therefore dropped until a new listener is registered. The call is
     * harmless when no listener is stored.
     */
    public void loginCallback(LoginBean loginBean) {
        if (null != mILoginCallback) {
            mILoginCallback.callback(loginBean);
        }
        mILoginCallback = null;
    }


    /**
     * One-shot like loginCallback, for the listener stored by activityRegister.
     */
    public void registerCallback(RegisterBean registerBean) {
        if (null != mIRegisterCallback) {
            mIRegisterCallback.callback(registerBean);
        }
        mIRegisterCallback = null;
    }

    /**
     * Reached from updatePersonData with true and from syncUserInfo with false. Clearing the
     * listener means at most one result reaches each registration.
     */
    public void syncCallback(boolean result) {
        if (null != mISycnCallback) {
            mISycnCallback.syncback(result);
        }
        mISycnCallback = null;
    }

    /**
     * Called from logout. The listener is cleared afterwards, so activityUserInfo(ILogoutCallback)
     * or setLogoutCallback must set it again before the next logout.
     */
    public void logoutCallback() {
        if (null != mILogoutCallback) {
            mILogoutCallback.callback();
        }
        mILogoutCallback = null;
    }

    public void setLocalHeadPath(String filePath) {
        mLocalHeadPath = filePath;
    }


    /**
     * Replaces the logout listener. Passing null removes it.
     */
    public void setLogoutCallback(ILogoutCallback logoutCallback) {
        mILogoutCallback = logoutCallback;
    }

    public void activityLogin() {
        activityLogin(null, null);
    }

    /**
     * 以Activity方式跳转登录界面
     */
    public void activityLogin(ILoginCallback callback) {
        activityLogin(callback, null);
    }

    /**
     * 以Activity方式跳转登录界面
     */
    public void activityLogin(ILoginCallback loginCallback, ISycnCallback syncCallback) {
        // Replaces both stored listeners, and passing null clears them. Mode 0 opens the login
        // screen, while activityRegister opens the same activity with mode 1.
        mILoginCallback = loginCallback;
        mISycnCallback = syncCallback;
        LmsLoginActivity.startActivity(mContext, 0);
    }

    /**
     * 以Activity方式跳转环境配置界面
     */
    public void activityEnv() {
        LmsEnvConfigureActivity.startActivity(mContext);
    }

    public void setLibJson(String json) {
        this.mLibJson = json;
    }

    public void setOtherJson(String json) {
        this.mOtherJson = json;
    }

    /**
     * 以Activity方式跳转信息界面（产品使用手册库+消息中心）
     */
    public void activityInfo() {
        // Passes empty strings rather than the fields filled by setLibJson and setOtherJson.
        LmsInfoActivity.startActivity(mContext, "", "");
    }

    /**
     * 以Activity方式跳转信息界面（产品使用手册库+消息中心）
     */
    public void activityInfo(String libJson, String otherJson) {
        // The arguments are stored first, so later reads of the fields match what this screen
        // received.
        setLibJson(libJson);
        setOtherJson(otherJson);
        LmsInfoActivity.startActivity(mContext, mLibJson, mOtherJson);
    }

    public void dialogLogin() {
        dialogLogin(null, null);
    }

    /**
     * 以对话框方式跳转登录界面
     */
    public void dialogLogin(ILoginCallback callback) {
        dialogLogin(callback, null);
    }

    /**
     * 以对话框方式跳转登录界面
     */
    public void dialogLogin(ILoginCallback loginCallback, ISycnCallback syncCallback) {
        // Same listener handling as activityLogin, but the login screen is opened as the
        // dialog-style activity with mode 0.
        mILoginCallback = loginCallback;
        mISycnCallback = syncCallback;
        LmsLoginDialogActivity.startActivity(mContext, 0);
    }

    /**
     * 以Activity方式跳转注册界面
     */
    public void activityRegister(IRegisterCallback registerCallback) {
        // Opens the login activity in mode 1 and stores the listener that registerCallback will
        // fire.
        mIRegisterCallback = registerCallback;
        LmsLoginActivity.startActivity(mContext, 1);
    }

    /**
     * 修改使用人姓名
     */
    public void activityModifyName() {
        // Without a logged-in user the caller is sent to the login screen with no listeners, and
        // the requested screen is not opened. activityUserInfo and activityModifyPass use the same
        // guard.
        if (!isLogin()) {
            activityLogin();
            return;
        }
        LmsModifyNameActivity.startActivity(mContext);
    }

    public void activityUserInfo(ILogoutCallback logoutCallback) {
        // The logout listener is stored even when the user is not logged in and the method
        // redirects to login. It then stays set for the next logout.
        setLogoutCallback(logoutCallback);
        activityUserInfo();
    }

    /**
     * 个人主页
     */
    public void activityUserInfo() {
        if (!isLogin()) {
            activityLogin();
            return;
        }
        LmsUserInfoActivity.startActivity(mContext);
    }

    /**
     * 修改密码
     */
    public void activityModifyPass() {
        if (!isLogin()) {
            activityLogin();
            return;
        }
        LmsModifyPassActivity.startActivity(mContext);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        ImageUtil.clearCache();
    }

    public String getProductType() {
        return (String) SPUtils.getInstance(mContext).get(Config.KEY_PRODUCT_TYPE);
    }



    /**
     * Fires the sync listener with true only when the account helper reports that the profile was
     * stored. When storing fails, no result is sent and the listener stays pending.
     */
    private void updatePersonData(PersonInfoBean personInfoBean) {
        if (mAccountManagerHelper.updatePersonData(personInfoBean)) {
            syncCallback(true);
        }
    }

    public AccountManagerHelper getAccountManagerHelper() {
        return mAccountManagerHelper;
    }

    /**
     * 是否已登录
     */
    public boolean isLogin() {
        // The login state comes entirely from the account helper. Nearly every network method here
        // checks it before building a request.
        return mAccountManagerHelper.isLogin();
    }

    /**
     * 获取用户TOKEN
     */
    public String getToken() {
        // TOKEN is read with the flag false, the same flag refreshToken uses when it writes the
        // key. EMAIL and PASS are read with true, the flag setPassword uses for PASS.
        return mAccountManagerHelper.getAccountDataByKey("TOKEN", false);
    }

    /**
     * 获取登录用户名
     */
    public String getLoginName() {
        return mAccountManagerHelper.getAccountDataByKey("EMAIL", true);
    }

    /**
     * 获取登录用户密码
     */
    public String getLoginPass() {
        // Returns the value stored under PASS. login writes this through Encryption.encodeKey,
        // which is why login compares a caller's password against it to spot an already encoded
        // value.
        return mAccountManagerHelper.getAccountDataByKey("PASS", true);
    }

    /**
     * Removes both the default account and the history-manager account, fires the one-shot logout
     * listener, then broadcasts the logoff action locally. The listener therefore runs before any
     * broadcast receiver sees the logoff.
     */
    public void logout() {
        mAccountManagerHelper.removeAccount(Config.KEY_DEFAULT_ACCOUNT_NAME, Config.KEY_MANAGER_ACCOUNT_NAME);
        logoutCallback();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Config.ACTION_BROADCAST_LOGOFF));
    }

    /**
     * 登录
     *
     * @param userName 用户名
     */
    public void login(String userName, String password, ILoginCallback callback) {
        login(userName, password, true, callback);
    }

    /**
     * 登录
     *
     * @param userName 用户名
     * @param isAutoSync 是否登录成功后自动同步用户信息
     */
    public void login(String userName, String password, boolean isAutoSync, ILoginCallback callback) {
        login(userName, password, isAutoSync, callback, null);
    }

    /**
     * 登录
     * @param userName 用户名
     * @param isAutoSync 是否登录成功后自动同步用户信息
     */
    public void login(String userName, String password, boolean isAutoSync, ILoginCallback loginCallback, ISycnCallback syncCallback) {
        // A null or empty name or password is rejected with result false and a message. The
        // callback fires at once and no request is sent.
        LoginBean loginBean = new LoginBean();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            loginBean.result = false;
            loginBean.data = "用户名和密码不能为空";
            loginCallback.callback(loginBean);
            return;
        }
        // A null sync listener does not overwrite one that is already stored, so a listener
        // registered by activityLogin survives this call.
        if (null != syncCallback) {
            mISycnCallback = syncCallback;
        }
        RequestParams params = new RequestParams();
        String charsetName = params.getCharset();
        if (mIsDOIProject) {
            params.addBodyParameter("account", userName);
            // If the given password equals the stored PASS value, it is the encoded form and is
            // decoded back to plain text first. The plain text is then AES-encrypted and
            // URL-encoded with the request charset. DOI sends account and password as body fields.
            // Other projects send them as query parameters with the OAuth grant type and scope.
            params.addBodyParameter("password", ParamsUtil.encode(AesHelper.encryptPass(TextUtils.equals(getLoginPass(), password) ? Encryption.decodeKey(password) : password), charsetName));
        } else {
            params.addQueryStringParameter("username", userName);
            params.addQueryStringParameter("password", ParamsUtil.encode(AesHelper.encryptPass(TextUtils.equals(getLoginPass(), password) ? Encryption.decodeKey(password) : password), charsetName));
            params.addQueryStringParameter("grant_type", Config.VALUE_GRANT_TYPE_PWD);
            params.addQueryStringParameter("scope", Config.VALUE_SCOPE);
        }

        HttpProxy.Companion.getInstant().post(UrlConstant.URL_LOGIN, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf","登录结果返回");
                try {
                    // In DOI mode a successful reply wraps the token fields in a "data" object,
                    // which replaces jsonObject. Every later field lookup reads from that inner
                    // object.
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // a refused DOI login has no "data": its code and message are in the reply itself
                    if (mIsDOIProject && null != jsonObject.getJSONObject("data")) jsonObject = jsonObject.getJSONObject("data");
                    // The raw reply is kept as data for the success case. The refused branch
                    // replaces it with the server message.
                    loginBean.data = result;
                    String token = jsonObject.getString("access_token");
                    // A missing token counts as a refused login. The code and msg come from the
                    // reply, and logout clears any account that was stored before.
                    if (TextUtils.isEmpty(token)) {
                        loginBean.code = jsonObject.getIntValue("code");
                        loginBean.data = jsonObject.getString("msg");
                        logout();
                    } else {
                        loginBean.code = LMS.SUCCESS;
                        SPUtils.getInstance(mContext).put("EMAIL", userName);
                        // The password is kept in encoded form. When the caller already passed the
                        // stored encoded value, it is kept as-is so it is not encoded twice.
                        // Otherwise the plain text is encoded here, before history and account
                        // data are written.
                        String mEcodePass = TextUtils.equals(getLoginPass(), password) ? password : Encryption.encodeKey(password);
                        saveHistoryUsers(userName, mEcodePass);

                        // These keys are read elsewhere under the same names, for example
                        // "REFRESH_TOKE" in refreshToken and "USER_ID" in getMobileInfo. Renaming
                        // a key here breaks those reads.
                        Bundle data = new Bundle();
                        data.putString("EMAIL", userName);
                        data.putString("TOKEN", token);
                        data.putString("PASS", mEcodePass);
                        data.putString("TOKEN_TYPE", jsonObject.getString("token_type"));
                        data.putString("REFRESH_TOKE", jsonObject.getString("refresh_token"));
                        // fastjson's getLongValue yields 0 for a missing field, so an absent
                        // expires_in is stored as "0". user_id likewise becomes "0".
                        data.putString("TOKEN_EXPIRES", jsonObject.getLongValue("expires_in") + "");
                        data.putString("SCOPE", jsonObject.getString("scope"));
                        data.putString("LICENSE", jsonObject.getString("license"));
                        data.putString("USER_ID", jsonObject.getIntValue("user_id") + "");
                        data.putString("LOGIN_TIME", System.currentTimeMillis() + "");

                        // The data is written to two accounts, one named after the user and one
                        // under the default name. The profile from user_info is applied only if
                        // both writes succeed and isAutoSync is true, and a successful apply then
                        // fires the sync listener with true.
                        boolean addAccountResult = mAccountManagerHelper.addAccountExplicitly(data, userName, password);
                        boolean addDefaultAccountResult = mAccountManagerHelper.addAccountExplicitly(data, Config.KEY_DEFAULT_ACCOUNT_NAME, "");
                        if (addAccountResult && addDefaultAccountResult && isAutoSync) {
                            TLog.w("bcf", "写入当前登录用户TOKEN：" + getLoginName());
                            PersonInfoBean personInfoBean = JSONObject.parseObject(jsonObject.getString("user_info"), PersonInfoBean.class);
                            if (null != personInfoBean) {
                                updatePersonData(personInfoBean);
                            }
                        }
                        // The login broadcast is sent whenever a token was received, even if the
                        // account writes above failed.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Config.ACTION_BROADCAST_LOGIN));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is reported as ERROR after clearing any
                    // stored account. The callback below still receives the bean.
                    loginBean.code = LMS.ERROR;
                    logout();
                    e.printStackTrace();
                }

                if (null != loginCallback) {
                    loginCallback.callback(loginBean);
                }
            }

            @Override
            public void onFail(Exception e) {

            }

            @Override
            public void onFail(String result, String code) {
                TLog.e("bcf","登录失败: " + result);
                loginBean.code = Integer.parseInt(code);
                if (null != loginCallback) {
                    loginCallback.callback(loginBean);
                }
                logout();
            }
        });
    }

    /**
     * 获取历史账号列表
     */
    public List<HistoryUserBean> getHistoryUsers() {
        // Reads the JSON history list stored on the manager account and returns an empty list when
        // none exists. The TreeSet compares by email, so entries come back sorted by email, and
        // for a repeated email the first one read is kept.
        String historyJson = mAccountManagerHelper.getAccountDataByKey(Config.KEY_MANAGER_ACCOUNT_NAME, "HISTORY_USER_INFO");
        List<HistoryUserBean> userInfos = JSONObject.parseArray(historyJson, HistoryUserBean.class);
        if (userInfos == null) {
            userInfos = new ArrayList<>();
        }

        //去重
        Set<HistoryUserBean> userInfoSet = new TreeSet<>((o1, o2) -> o1.email.compareTo(o2.email));
        userInfoSet.addAll(userInfos);
        userInfos = new ArrayList<>(userInfoSet);

        return userInfos;
    }

    /**
     * Overwrites the manager account's history with the merged list from getHistoryUserJson. The
     * outcome is only logged, and callers are not told whether it succeeded.
     */
    public void saveHistoryUsers(String mail, String pass) {
        Bundle data = new Bundle();
        data.putString("HISTORY_USER_INFO", getHistoryUserJson(mail, pass));
        if (mAccountManagerHelper.addAccountExplicitly(data, Config.KEY_MANAGER_ACCOUNT_NAME, "")) {
            TLog.i("bcf", "保存历史用户数据成功");
        } else {
            TLog.i("bcf", "保存历史用户数据失败");
        }
    }

    /**
     * 删除历史用户信息
     *
     * @param historyUsers 需要删除的用户
     */
    public void deleteHistoryUser(List<HistoryUserBean> historyUsers) {
        // Nothing happens for a null or empty argument, or when no history is stored. Iterating a
        // CopyOnWriteArrayList walks a snapshot, so removing matches inside the loop does not
        // break the iteration.
        if (null != historyUsers && historyUsers.size() > 0) {
            List<HistoryUserBean> allLogged = getHistoryUsers();
            if (null != allLogged && allLogged.size() > 0) {
                CopyOnWriteArrayList<HistoryUserBean> failHistory = new CopyOnWriteArrayList<>(allLogged);
                //遍历全部记录
                for (HistoryUserBean loggedUser : failHistory) {
                    //删除需要删除的用户数据
                    for (HistoryUserBean deleteUser : historyUsers) {
                        // Entries match by email alone. Each match is dropped from the list and
                        // its per-user account is removed, and the remaining list then replaces
                        // the stored history.
                        if (TextUtils.equals(loggedUser.email, deleteUser.email)) {
                            failHistory.remove(loggedUser);
                            mAccountManagerHelper.removeAccount(loggedUser.email);
                        }
                    }
                }
                Bundle data = new Bundle();
                data.putString("HISTORY_USER_INFO", JSONObject.toJSONString(failHistory));
                mAccountManagerHelper.addAccountExplicitly(data, Config.KEY_MANAGER_ACCOUNT_NAME, "");
            }
        }
    }

    /**
     * An empty email returns the stored history JSON unchanged, or null when there is none.
     * Otherwise the stored entries, the helper's logged users and the new entry are merged in that
     * order.
     */
    private String getHistoryUserJson(String mail, String pass) {
        String historyJson = mAccountManagerHelper.getAccountDataByKey(Config.KEY_MANAGER_ACCOUNT_NAME, "HISTORY_USER_INFO");
        if (TextUtils.isEmpty(mail)) {
            return historyJson;
        }

        List<HistoryUserBean> userInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(historyJson)) {
            userInfos.addAll(JSONObject.parseArray(historyJson, HistoryUserBean.class));
        }
        userInfos.addAll(mAccountManagerHelper.getLoggedUsers());
        userInfos.add(new HistoryUserBean(mail, pass));

        //去重

        Set<HistoryUserBean> userInfoSet = new TreeSet<>((o1, o2) -> o1.email.compareTo(o2.email));
        userInfoSet.addAll(userInfos);
        userInfos = new ArrayList<>(userInfoSet);
        return JSONObject.toJSONString(userInfos, SerializerFeature.WriteMapNullValue);
    }

    /**
     * 数据同步
     */
    public void syncUserInfo() {
        // Without a login this returns without firing the sync listener, so a pending listener
        // keeps waiting.
        if (!isLogin()) {
            TLog.w("bcf","当前未登录，不进行数据同步");
            return;
        }
        TLog.i("bcf","开始同步用户信息。。。");

        RequestParams params = new RequestParams();
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_GET_USERINFO, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf","用户信息同步：" + result);
                mCommonBean = JSON.parseObject(result, CommonBean.class);
                // A 401 in the reply body logs the user out and returns without a sync result. The
                // logout listener still fires.
                if (mCommonBean.code == INVALID) {
                    logout();
                    return;
                }
                // A non-success code or empty data reports false to the sync listener.
                if (mCommonBean.code != SUCCESS || TextUtils.isEmpty(mCommonBean.data)) {
                    syncCallback(false);
                    return;
                }
                PersonInfoBean personInfoBean = JSON.parseObject(mCommonBean.data, PersonInfoBean.class);
                // The server profile does not carry the login email or the local avatar path, so
                // both are set here before storing. updatePersonData then fires true if storing
                // succeeds.
                personInfoBean.setEmail(getLoginName());
                personInfoBean.setHeadLocalPath(mLocalHeadPath);
                updatePersonData(personInfoBean);
            }

            @Override
            public void onFail(Exception e) {
                TLog.w("bcf","用户信息同步失败：" + e.getMessage());
                syncCallback(false);
            }
        });
    }

    /**
     * 账号注册
     */
    public void register(String userName, String password, String verificationCode, IRegisterCallback registerCallback) {
        RegisterBean registerBean = new RegisterBean();
        // A missing name, password or code is reported through the callback with result false, and
        // no request is sent.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verificationCode)) {
            registerBean.result = false;
            registerBean.data = "用户名、密码、验证码不能为空";
            registerCallback.callback(registerBean);
            return;
        }

        RequestParams params = new RequestParams();
        params.addHeader("clientType", Config.CLIENT_TYPE);
        // DOI registers by "account" and other projects by "email". The same AES-encrypted
        // password is sent as both password and confirmation, with the local time as the
        // registration time.
        params.addBodyParameter(mIsDOIProject ? "account" : "email", userName);
        params.addBodyParameter("validateCode", verificationCode);
        params.addBodyParameter("password", AesHelper.encryptPass(password));
        params.addBodyParameter("confirmPassword", AesHelper.encryptPass(password));
        params.addBodyParameter("registerTime", DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_REGISTER, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf","注册: " + result);

                ResponseBean responseBean = JSONObject.parseObject(result, ResponseBean.class);
                // On success the server message goes to desc and the data object's text to data.
                // On failure the message goes to data and is only written when non-empty.
                if (LMS.SUCCESS == responseBean.getCode()) {
                    registerBean.code = responseBean.getCode();
                    registerBean.desc = responseBean.getMsg();
                    if (null != responseBean.getData()) {
                        registerBean.data = responseBean.getData().toString();
                    }
                } else {
                    registerBean.code = responseBean.getCode();
                    if (!TextUtils.isEmpty(responseBean.getMsg())) {
                        registerBean.data = responseBean.getMsg();
                    }
                }
                if (null != registerCallback) {
                    registerCallback.callback(registerBean);
                }
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                TLog.e("bcf","注册失败: " + e.getMessage());
                registerBean.code = LMS.ERROR;
                registerBean.desc = e.getMessage();
                if (null != registerCallback) {
                    registerCallback.callback(registerBean);
                }
            }
        });
    }

    /**
     * 绑定接口
     *
     * @param bindType         绑定类型
     * @param userName         邮箱
     * @param openId           openID
     * @param verificationCode 验证码
     * @param callback         回调
     */
    public void bind(String bindType, String userName, String openId, String verificationCode, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        // All four inputs are required. A missing one is reported with FAIL and a message, and
        // nothing is sent.
        if (TextUtils.isEmpty(bindType) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(verificationCode)) {
            commonBean.code = LMS.FAIL;
            commonBean.data = "绑定类型、邮箱、OpenID，验证码不能为空";
            callback.callback(commonBean);
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("bind_type", bindType);
        params.addBodyParameter("email", userName);
        params.addBodyParameter("code", verificationCode);
        params.addBodyParameter("openId", openId);

        HttpProxy.Companion.getInstant().post(UrlConstant.BIND_URL, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf","绑定成功: " + result);
                if (null != callback) {
                    // convertCommonBean fills the bean created above from the reply and returns it
                    // to the callback.
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf","绑定失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param userName 邮箱
     * @param msgType  验证码类型
     */
    public void sendVerifyCode(String userName, String msgType) {
        // Sends the request with no callback, so the caller gets no result from it.
        sendVerifyCode(userName, msgType, null);
    }

    /**
     * 发送验证码
     *
     * @param userName 邮箱
     * @param msgType  验证码类型
     * @param callback 回调
     */
    public void sendVerifyCode(String userName, String msgType, IResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", userName);
        params.addBodyParameter("type", msgType);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_SEND_VERCODE, false, params, callback);
    }

    /**
     * 获取会员主页的个人信息和车型信息
     */
    public void getAllInfo(IUserCallback callback) {
        // Without a login the callback gets result false at once. Otherwise the profile and
        // vehicle list are fetched in sequence, and result is true whatever codes the two replies
        // carry.
        UserInfoBean userInfoBean = new UserInfoBean();
        if (!isLogin()) {
            userInfoBean.result = false;
            callback.callback(userInfoBean);
            return;
        }

        getUserInfo(new ICommonCallback() {
            @Override
            public void callback(CommonBean commonBean) {
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.result = true;
                // A failed profile request leaves data null, so the profile is skipped but the
                // vehicle request still runs. The profile request also stores the profile locally
                // on success.
                if (null != commonBean.data) {
                    userInfoBean.setPersonInfoBean(JSONObject.parseObject(commonBean.data, PersonInfoBean.class));
                }
                getVehicleInfo(new ICommonCallback() {
                    @Override
                    public void callback(CommonBean commonBean) {
                        if (null != commonBean.data) {
                            userInfoBean.setVehicleBean(JSONObject.parseArray(commonBean.data, VehicleBean.class));
                        }
                        if (null != callback) {
                            callback.callback(userInfoBean);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取本地用户信息
     */
    public void getLocalUserInfo(IUserCallback callback) {
        // Reads the stored profile without a network request. When no profile is stored, result is
        // false and an empty profile is attached instead of null.
        UserInfoBean userInfoBean = new UserInfoBean();
        if (!isLogin()) {
            userInfoBean.result = false;
            if (null != callback) {
                callback.callback(userInfoBean);
            }
            return;
        }

        PersonInfoBean personInfoBean = getLocalUserInfo();
        if (null != personInfoBean) {
            userInfoBean.result = true;
            userInfoBean.setPersonInfoBean(personInfoBean);
        } else {
            userInfoBean.result = false;
            userInfoBean.setPersonInfoBean(new PersonInfoBean());

        }
        callback.callback(userInfoBean);
    }

    /**
     * 获取本地用户信息
     */
    public void getLocalUserInfo(IPersonCallback callback) {
        // Gives null when not logged in, otherwise the stored profile, which may itself be null.
        if (!isLogin()) {
            if (null != callback) {
                callback.callback(null);
            }
            return;
        }
        callback.callback(getLocalUserInfo());
    }

    /**
     * 获取本地用户信息
     */
    public PersonInfoBean getLocalUserInfo() {
        // Returns whatever the account helper currently holds locally.
        return mAccountManagerHelper.getLocalUserInfo();
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(IUserCallback callback) {
        // result stays at its default unless the reply has SUCCESS and non-empty data. In that
        // case the profile gets the login email, is stored locally and fires the sync listener.
        UserInfoBean userInfoBean = new UserInfoBean();
        if (!isLogin()) {
            userInfoBean.result = false;
            if (null != callback) {
                callback.callback(userInfoBean);
            }
            return;
        }

        HttpProxy.Companion.getInstant().post(UrlConstant.URL_GET_USERINFO, null, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "获取用户信息: " + result);
                mCommonBean = JSONObject.parseObject(result, CommonBean.class);
                if (mCommonBean.code == SUCCESS && !TextUtils.isEmpty(mCommonBean.data)) {
                    PersonInfoBean personInfoBean = JSONObject.parseObject(mCommonBean.data, PersonInfoBean.class);
                    personInfoBean.setEmail(getLoginName());
                    userInfoBean.setResult(true);
                    userInfoBean.setPersonInfoBean(personInfoBean);
                    updatePersonData(personInfoBean);
                }
                if (null != callback) {
                    callback.callback(userInfoBean);
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "获取用户信息失败: " + e.getMessage());
                if (null != callback) {
                    userInfoBean.setResult(false);
                    callback.callback(userInfoBean);
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(IPersonCallback callback) {
        // The three outcomes differ. Without a login the callback gets an empty profile, a
        // non-success reply gives null, and a transport failure gives the empty profile created
        // here.
        PersonInfoBean personInfoBean = new PersonInfoBean();
        if (!isLogin()) {
            if (null != callback) {
                callback.callback(personInfoBean);
            }
            return;
        }

        HttpProxy.Companion.getInstant().post(UrlConstant.URL_GET_USERINFO, null, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "获取用户信息: " + result);
                mCommonBean = JSONObject.parseObject(result, CommonBean.class);
                PersonInfoBean resultBean;
                if (mCommonBean.code == SUCCESS && !TextUtils.isEmpty(mCommonBean.data)) {
                    resultBean = JSONObject.parseObject(mCommonBean.data, PersonInfoBean.class);
                    resultBean.setEmail(getLoginName());
                    updatePersonData(resultBean);
                } else {
                    resultBean = null;
                }
                if (null != callback) {
                    callback.callback(resultBean);
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "获取用户信息失败: " + e.getMessage());
                if (null != callback) {
                    callback.callback(personInfoBean);
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        // Refuses with INVALID and sends no request while logged out.
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_GET_USERINFO, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "获取用户信息: " + result);
                ResponseBean.convertCommonBean(result, commonBean);
                // The profile is parsed, given the login email and stored only when the converted
                // code is SUCCESS. The bean reaches the callback in every case.
                if (commonBean.code == SUCCESS) {
                    PersonInfoBean personInfoBean = JSONObject.parseObject(commonBean.data, PersonInfoBean.class);
                    personInfoBean.setEmail(getLoginName());
                    updatePersonData(personInfoBean);
                }

                if (null != callback) {
                    callback.callback(commonBean);
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "获取用户信息失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 获取车型信息
     */
    public void getVehicleInfo(ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        // Without a login the callback gets INVALID. Otherwise the vehicle reply is converted into
        // the bean unchanged.
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        HttpProxy.Companion.getInstant().post(UrlConstant.GET_USER_CAR_URL, null, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "获取用户车辆信息: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "获取用户车辆信息失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 修改个人信息
     */
    public void setUserInfo(PersonInfoBean personInfoBean, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        // A null profile is reported with FAIL after the login check, before any request is built.
        if (null == personInfoBean) {
            commonBean.code = FAIL;
            commonBean.data = "用户信息对象不能为空";
            callback.callback(commonBean);
            return;
        }

        RequestParams params = new RequestParams();
        // Only non-empty text fields are sent, and the country and province IDs only when they are
        // not -1. A field left empty, or an ID set to -1, is therefore omitted from the request.
        if (!TextUtils.isEmpty(personInfoBean.profilePicture)) {
            params.addBodyParameter("profilePicture", personInfoBean.profilePicture);
        }
        if (!TextUtils.isEmpty(personInfoBean.userName)) {
            params.addBodyParameter("userName", personInfoBean.userName);
        }
        if (!TextUtils.isEmpty(personInfoBean.lastName)) {
            params.addBodyParameter("lastName", personInfoBean.lastName);
        }
        if (!TextUtils.isEmpty(personInfoBean.firstName)) {
            params.addBodyParameter("firstName", personInfoBean.firstName);
        }
        if (personInfoBean.countryId != -1) {
            params.addBodyParameter("country", Integer.valueOf(personInfoBean.countryId));
        }
        if (!TextUtils.isEmpty(personInfoBean.industry)) {
            params.addBodyParameter("industry", personInfoBean.industry);
        }
        if (personInfoBean.province != -1) {
            params.addBodyParameter("province", Integer.valueOf(personInfoBean.province));
        }
        if (!TextUtils.isEmpty(personInfoBean.city)) {
            params.addBodyParameter("city", personInfoBean.city);
        }
        if (!TextUtils.isEmpty(personInfoBean.address)) {
            params.addBodyParameter("address", personInfoBean.address);
        }
        if (!TextUtils.isEmpty(personInfoBean.postcode)) {
            params.addBodyParameter("postcode", personInfoBean.postcode);
        }
        if (!TextUtils.isEmpty(personInfoBean.contactNumber)) {
            params.addBodyParameter("contactNumber", personInfoBean.contactNumber);
        }

        HttpProxy.Companion.getInstant().post(UrlConstant.URL_SET_USERINFO, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "修改用户信息: " + result);
                // A fresh profile sync starts on every reply, whatever code the update returned,
                // before the callback receives the converted result.
                syncUserInfo();
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "改用户信息失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 修改或重置密码
     *
     * @param newPassword      新密码
     * @param verificationCode 修改密码的邮箱验证码
     */
    public void setPassword(String newPassword, String verificationCode, ICommonCallback callback) {
        // Passing an empty old password leaves oldPwd out of the request.
        setPassword("", newPassword, verificationCode, callback);
    }

    /**
     * 修改或重置密码
     *
     * @param oldPassword      旧密码
     * @param newPassword      新密码
     * @param verificationCode 修改密码的邮箱验证码
     */
    public void setPassword(String oldPassword, String newPassword, String verificationCode, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        // The login check runs first, so a logged-out caller gets INVALID even when the password
        // is also empty.
        if (TextUtils.isEmpty(newPassword)) {
            commonBean.code = FAIL;
            commonBean.data = "密码不能为空";
            callback.callback(commonBean);
            return;
        }

        RequestParams params = new RequestParams();
        // The new password is AES-encrypted and sent as both password and confirmation. The old
        // password and the verification code are added only when non-empty.
        params.addBodyParameter("password", AesHelper.encryptPass(newPassword));
        if (!TextUtils.isEmpty(oldPassword)) {
            params.addBodyParameter("oldPwd", AesHelper.encryptPass(oldPassword));
        }
        params.addBodyParameter("confirmPassword", AesHelper.encryptPass(newPassword));
        if (!TextUtils.isEmpty(verificationCode)) {
            params.addBodyParameter("validateCode", verificationCode);
        }

        HttpProxy.Companion.getInstant().post(UrlConstant.URL_RESET_PASS, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "修改密码：" + result);
                ResponseBean.convertCommonBean(result, commonBean);
                // On success the encoded new password is stored, the remember-password setting is
                // cleared, and logout ends the session. All of this happens before the callback
                // runs.
                if (commonBean.code == SUCCESS) {
                    mAccountManagerHelper.setAccountDataByKey("PASS", Encryption.encodeKey(newPassword), true);
                    SPUtils.getInstance(mContext).put(Config.KEY_REMEMBER_PASSWORD,false);

                    //退出登录账号
                    logout();
                }

                if (null != callback) {
                    callback.callback(commonBean);
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "修改密码失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 忘记密码(重置密码)
     *
     * @param userName         邮箱
     * @param verificationCode 邮箱验证码
     * @param newPassword      新密码
     * @param callback         回调
     */
    public void forgetPass(String userName, String verificationCode, String newPassword, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        // No login is required. Email, code and new password must all be non-empty, otherwise FAIL
        // is returned without a request.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(verificationCode) || TextUtils.isEmpty(newPassword)) {
            commonBean.code = LMS.FAIL;
            commonBean.data = "邮箱、密码、验证码不能为空";
            callback.callback(commonBean);
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("email", userName);
        params.addBodyParameter("validateCode", verificationCode);
        params.addBodyParameter("password", AesHelper.encryptPass(newPassword));
        params.addBodyParameter("confirmPassword", AesHelper.encryptPass(newPassword));

        HttpProxy.Companion.getInstant().post(UrlConstant.URL_FORGET_PASS, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "忘记密码：" + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "忘记密码失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    };

    /**
     * 获取用户设备信息
     *
     * @param pageIndex              页索引
     * @param pageSize               页大小
     * @param orderByFieldName       指定排序字段名称
     * @param orderByTypeValue       排序类型
     * @param mSoftwareCodeNameOrSN  根据序列号或编号进行模糊搜索
     * @param callback               回调
     */
    public void getUserDevices(int pageIndex, int pageSize, String orderByFieldName, String orderByTypeValue, String mSoftwareCodeNameOrSN, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // Paging and sorting values are passed as given, with no range check. The search text goes
        // in snOrNameEn.
        params.addBodyParameter("current", Integer.valueOf(pageIndex));
        params.addBodyParameter("size", Integer.valueOf(pageSize));
        params.addBodyParameter("sortField", orderByFieldName);
        params.addBodyParameter("sortType", orderByTypeValue);
        params.addBodyParameter("snOrNameEn", mSoftwareCodeNameOrSN);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_GET_USER_DEVICE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "获取用户设备信息：" + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "获取用户设备信息失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 用户待接收设备
     *
     * @param pageIndex              页索引
     * @param pageSize               页大小
     * @param orderByFieldName       指定排序字段名称
     * @param orderByTypeValue       排序类型
     * @param mSoftwareCodeNameOrSN  根据序列号或编号进行模糊搜索
     * @param callback               回调
     */
    public void getWaitTransferDevices(int pageIndex, int pageSize, String orderByFieldName, String orderByTypeValue, String mSoftwareCodeNameOrSN, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // Same parameters as getUserDevices, sent to the pending-transfer endpoint.
        params.addBodyParameter("current", Integer.valueOf(pageIndex));
        params.addBodyParameter("size", Integer.valueOf(pageSize));
        params.addBodyParameter("sortField", orderByFieldName);
        params.addBodyParameter("sortType", orderByTypeValue);
        params.addBodyParameter("snOrNameEn", mSoftwareCodeNameOrSN);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_WAIT_TRANSFER_DEVICE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "用户待接收设备：" + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "用户待接收设备失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 接受转移设备
     *
     * @param deviceBeans 设备信息
     * @param callback    回调
     */
    public void receiveTransferDevices(List<DeviceBean> deviceBeans, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // The device list is added as a single body parameter, and xUtils decides how it is
        // encoded.
        params.addBodyParameter("devices", deviceBeans);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_RECEIVE_TRANSFER_DEVICE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "接收转移设备：" + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "接收转移设备失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 拒收转移设备
     *
     * @param deviceBeans 设备信息
     * @param callback    回调
     */
    public void rejectTransferDevices(List<DeviceBean> deviceBeans, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // Same request shape as receiveTransferDevices, sent to the reject endpoint.
        params.addBodyParameter("devices", deviceBeans);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_REJECT_TRANSFER_DEVICE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.d("bcf", "批量拒收转移设备：" + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "批量拒收转移设备失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 用户绑定设备
     *
     * @param sn               设备序列号
     * @param randomNumber     设备随机数
     * @param bindCode         设备绑定码
     * @param verificationCode 设备验证码
     * @param callback         回调
     */
    public void bindDevice(String sn, String randomNumber, String bindCode, String verificationCode, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // A null or empty serial number or bind code is sent as an empty string. The random number
        // and verification code are passed as given.
        params.addBodyParameter("sn", TextUtils.isEmpty(sn) ? "" : sn);
        params.addBodyParameter("randomNum", randomNumber);
        params.addBodyParameter("uuid", TextUtils.isEmpty(bindCode) ? "" : bindCode);
        params.addBodyParameter("verificationCode", verificationCode);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_BIND_DEVICE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "用户绑定设备: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "用户绑定设备失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 用户解绑设备
     *
     * @param sn       设备序列号
     * @param callback 回调
     */
    public void unbindDevice(String sn, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // Only the serial number is sent to unbind a device.
        params.addBodyParameter("sn", sn);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_UNBIND_DEVICE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "用户解绑设备: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "用户解绑设备失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 用户发起转移设备验证码
     *
     * @param sn       设备序列号
     * @param dorritroId 接收方用户ID
     * @param callback 回调
     */
    public void getTransferDeviceCode(String sn, String dorritroId, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("sn", sn);
        // The receiver's ID is sent as acceptDorritroId together with the device's serial number.
        params.addBodyParameter("acceptDorritroId", dorritroId);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_TRANSFER_DEVICE_CODE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "用户发起转移设备验证码: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "用户发起转移设备失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 用户发起转移设备
     *
     * @param code     设备验证码
     * @param dorritroId 接收方用户ID
     * @param devices  设备序列号列表
     * @param sn       设备序列号
     * @param callback 回调
     */
    public void transferDevice(String code, String dorritroId, List<String> devices, String sn, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // Sends the code from getTransferDeviceCode, the receiver ID, the device list and the
        // single serial number together.
        params.addBodyParameter("validateCode", code);
        params.addBodyParameter("acceptDorritroId", dorritroId);
        params.addBodyParameter("devices", devices);
        params.addBodyParameter("sn", sn);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_TRANSFER_DEVICE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "用户发起转移设备: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "用户发起转移设备失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 最新条款(服务协议/隐私政策/第三方库)
     *
     * @param type     21-服务协议,22-隐私政策,23-第三方库协议
     * @param callback 回调
     */
    public void getStatement(String type, IResponseCallback callback) {
        // The language is read once, at call time, and used as the cache-key suffix. For example,
        // type "22" with language "CN" uses KEY_STATEMENT_JSON + "CN". Only types 21, 22 and 23
        // are cached.
        String languageId = getLanguage();

        RequestParams params = new RequestParams();
        params.addBodyParameter("type", type);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_USER_STATEMENT, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                CommonBean commonBean = JSONObject.parseObject(result, CommonBean.class);
                // A successful reply is cached before the callback gets it, replacing any older
                // text for that type and language.
                if (commonBean.code == SUCCESS) {
                    if (TextUtils.equals("21", type)) {
                        SPUtils.getInstance(mContext).put(Config.KEY_SERVICE_AGREEMENT_JSON + languageId, result);
                    } else if (TextUtils.equals("22", type)) {
                        SPUtils.getInstance(mContext).put(Config.KEY_STATEMENT_JSON + languageId, result);
                    } else if (TextUtils.equals("23", type)) {
                        SPUtils.getInstance(mContext).put(Config.KEY_COMPONENTS_JSON + languageId, result);
                    }
                    callback.onResponse(result);
                } else {
                    String cacheJson = "";
                    if (TextUtils.equals("21", type)) {
                        cacheJson = (String) SPUtils.getInstance(mContext).get(Config.KEY_SERVICE_AGREEMENT_JSON + languageId, "");
                    } else if (TextUtils.equals("22", type)) {
                        cacheJson = (String) SPUtils.getInstance(mContext).get(Config.KEY_STATEMENT_JSON + languageId, "");
                    } else if (TextUtils.equals("23", type)) {
                        cacheJson = (String) SPUtils.getInstance(mContext).get(Config.KEY_COMPONENTS_JSON + languageId, "");
                    }

                    // On a non-success reply the cached text is preferred. The server reply is
                    // passed on only when the cache for that type and language is empty.
                    if (TextUtils.isEmpty(cacheJson)) {
                        callback.onResponse(result);
                    } else {
                        callback.onResponse(cacheJson);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                String cacheJson = "";
                if (TextUtils.equals("21", type)) {
                    cacheJson = (String) SPUtils.getInstance(mContext).get(Config.KEY_SERVICE_AGREEMENT_JSON + languageId, "");
                } else if (TextUtils.equals("22", type)) {
                    cacheJson = (String) SPUtils.getInstance(mContext).get(Config.KEY_STATEMENT_JSON + languageId, "");
                } else if (TextUtils.equals("23", type)) {
                    cacheJson = (String) SPUtils.getInstance(mContext).get(Config.KEY_COMPONENTS_JSON + languageId, "");
                }

                // On a transport failure the cached text is returned through onResponse when
                // present, and onFail fires only when nothing is cached.
                if (TextUtils.isEmpty(cacheJson)) {
                    callback.onFail(e);
                } else {
                    callback.onResponse(cacheJson);
                }
            }
        });
    }

    /**
     * 删除当前用户账户
     */
    public void delUser(String verificationCode,ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("validateCode", verificationCode);
        // Local account data is left as it is after this request. Any logout after deleting the
        // account is up to the caller.
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_DELETE_USER, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "删除用户: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "删除用户失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * Every outcome reaches onResponse: the new token on success, null when logged out, when
     * parsing fails or when the request fails. onFail is never called.
     */
    public void refreshToken(IResponseCallback responseCallback) {
        if (!isLogin()) {
            if (null != responseCallback) {
                responseCallback.onResponse(null);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // The refresh token is read from the same "REFRESH_TOKE" key that login and this method
        // write.
        params.addQueryStringParameter("refresh_token", mAccountManagerHelper.getAccountDataByKey("REFRESH_TOKE", false));
        params.addQueryStringParameter("grant_type", "refresh_token");
        params.addQueryStringParameter("scope", "server");

        HttpProxy.Companion.getInstant().post(UrlConstant.URL_REFRESH_TOKEN, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "刷新token返回");

                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    String token = jsonObject.getString("access_token");
                    // Stored fields are replaced only when a token came back. The callback still
                    // receives that token, null or empty, either way. user_id is read as a long
                    // here, while login reads it as an int.
                    if (!TextUtils.isEmpty(token)) {
                        mAccountManagerHelper.setAccountDataByKey("TOKEN", token, false);
                        mAccountManagerHelper.setAccountDataByKey("TOKEN_TYPE", jsonObject.getString("token_type"), false);
                        mAccountManagerHelper.setAccountDataByKey("REFRESH_TOKE", jsonObject.getString("refresh_token"), false);
                        mAccountManagerHelper.setAccountDataByKey("TOKEN_EXPIRES", jsonObject.getLongValue("expires_in") + "", false);
                        mAccountManagerHelper.setAccountDataByKey("SCOPE", jsonObject.getString("scope"), false);
                        mAccountManagerHelper.setAccountDataByKey("LICENSE", jsonObject.getString("license"), false);
                        mAccountManagerHelper.setAccountDataByKey("USER_ID", jsonObject.getLongValue("user_id") + "", false);
                    }

                    if (null != responseCallback) {
                        responseCallback.onResponse(token);
                    }
                } catch (JSONException e) {
                    TLog.e("bcf", "刷新token失败: " + e.getMessage());
                    if (null != responseCallback) {
                        responseCallback.onResponse(null);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "刷新token失败: " + e.getMessage());
                if (null != responseCallback) {
                    responseCallback.onResponse(null);
                }
            }
        });
    }

    /**
     * 获取图形验证码
     */
    public void getGraphicalCode(ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        // The login check runs before this GET request, which takes no parameters.
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        HttpProxy.Companion.getInstant().get(UrlConstant.URL_GET_GRAPHICAL_CODE, null, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "获取图形验证: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "获取图形验证码失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 校验图形验证码
     */
    public void checkGraphicalCode(String uuid, String code, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("uuid", uuid);
        params.addBodyParameter("code", code);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_CHECK_GRAPHICAL_CODE, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "校验图形验证码: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "校验图形验证码失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 查询国家列表
     */
    public void queryCountryListData(ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("", "");
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_QUERY_COUNTRY_LIST, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "查询国家列表数据: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "查询国家列表数据失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 获取地区列表
     */
    public void queryAreaListData(int countryId, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        // The network check runs after the login check. An offline device gets FAIL with a
        // localized message, and no request is attempted.
        if (!NetworkUtil.isConnected(mContext)) {
            commonBean.code = LMS.FAIL;
            commonBean.msg = mContext.getString(R.string.lms_setting_http_error);
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("countryId", Integer.valueOf(countryId));
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_QUERY_AREA_LIST, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "获取地区列表数据: " + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "获取地区列表数据失败: " + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 日志文件上传
     *
     * @param logFileParamsBean 日志参数
     */
    public void uploadLogFile(LogFileParamsBean logFileParamsBean, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        if (!NetworkUtil.isConnected(mContext)) {
            commonBean.code = LMS.FAIL;
            commonBean.msg = mContext.getString(R.string.lms_setting_http_error);
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        // A null parameter bean is reported with FAIL after both the login and network checks.
        if (null == logFileParamsBean) {
            commonBean.code = LMS.FAIL;
            commonBean.msg = mContext.getString(R.string.lms_ble_bt_error0c);
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("sn", logFileParamsBean.getSn());
        params.addBodyParameter("carType",logFileParamsBean.getCarType());
        // The file is built from the given path without checking that it exists. setMultipart
        // sends it as a multipart part.
        params.addBodyParameter("file",new File(logFileParamsBean.getFilePath()));
        params.addBodyParameter("problem", logFileParamsBean.getProblem());
        params.addBodyParameter("otherDescription", logFileParamsBean.getOtherDescription());
        params.addBodyParameter("logGenerationTime", logFileParamsBean.getLogGenerationTime());
        params.addBodyParameter("submitUserName", logFileParamsBean.getSubmitUserName());
        params.addBodyParameter("remark",logFileParamsBean.getRemark());
        params.setMultipart(true);

        // Connect and read timeouts are each set to 60 seconds, that is 60 × 1000 ms.
        params.setConnectTimeout(60 * 1000);
        params.setReadTimeout(60 * 1000);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_UPLOAD_LOG_FILE, true, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "日志文件上传：" + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "日志文件上传失败：" + e.getMessage());

                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 文件上传接口
     *
     * @param file         上传的文件
     * @param businessId   业务ID
     * @param businessType 业务类型
     * @param productType  产品类型
     */
    public void uploadFile(File file, int businessId, int businessType, int productType, ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        if (!isLogin()) {
            commonBean.code = LMS.INVALID;
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        if (!NetworkUtil.isConnected(mContext)) {
            commonBean.code = LMS.FAIL;
            commonBean.msg = mContext.getString(R.string.lms_setting_http_error);
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        // The same three checks as uploadLogFile run in the same order: login, network, then the
        // argument.
        if (null == file) {
            commonBean.code = LMS.FAIL;
            commonBean.msg = mContext.getString(R.string.lms_ble_bt_error0c);
            if (null != callback) {
                callback.callback(commonBean);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file);
        params.addBodyParameter("businessId", Integer.valueOf(businessId));
        params.addBodyParameter("businessType", Integer.valueOf(businessType));
        params.addBodyParameter("productType", Integer.valueOf(productType));
        params.setMultipart(true);
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_UPLOAD_FILE, true, false, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                TLog.i("bcf", "文件上传：" + result);
                if (null != callback) {
                    callback.callback(ResponseBean.convertCommonBean(result, commonBean));
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "文件上传失败：" + e.getMessage());

                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 开始刷新token
     */
    public void refreshToken() {
        // Starts the background refresh task only while logged in. Otherwise nothing happens.
        if (!isLogin()) return;
        RefreshTokenTask.getInstance().start();
    }

    /**
     * 获取当前app版本信息
     *
     * @return 当前app版本信息或null
     */
    public AppInfoBean getUpdateAppInfoBean() {
        return mAppInfoBean;
    }

    /**
     * 版本检查更新
     */
    public void checkAppUpdate(ICommonCallback callback) {
        CommonBean commonBean = new CommonBean();
        RequestParams params = new RequestParams();
        // No login is required. The query time is formatted in GMT, so it does not depend on the
        // device's time zone.
        params.addBodyParameter("softCodeList", new String[]{mSoftwareCode});
        params.addBodyParameter("downloadPlatformId", Config.CLIENT_TYPE);
        params.addBodyParameter("packageLangId", LanguageUtil.getLanguageId(mContext));
        params.addBodyParameter("queryTime", DateUtils.format(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT")));
        HttpProxy.Companion.getInstant().post(UrlConstant.URL_APP_VERSION_UPDATE, false, true, true,true, params, new IResponseCallback() {
            @Override
            public void onResponse(String result) {
                ResponseBean responseBean = JSONObject.parseObject(result, ResponseBean.class);
                if (responseBean.getCode() == LMS.SUCCESS) {
                    commonBean.code = responseBean.getCode();
                    commonBean.msg = responseBean.getMsg();
                    // The first server entry becomes mAppInfoBean, or an empty bean if the list is
                    // empty. This replaces the previous check's result before the Play query
                    // starts.
                    List<AppInfoBean> appInfoBeans = JSONObject.parseArray(responseBean.getData().toString(),
                            AppInfoBean.class);
                    if (null != appInfoBeans && appInfoBeans.size() > 0) {
                        mAppInfoBean = appInfoBeans.get(0);
                    } else {
                        mAppInfoBean = new AppInfoBean();
                    }

                    //获取app升级信息
                    if (null == mAppUpdateManager) {
                        // The Play update manager is created on first use and reused for every
                        // later check.
                        mAppUpdateManager = AppUpdateManagerFactory.create(mContext);
                    }
                    Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

                    appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                        // Only an available update that allows the IMMEDIATE type records the Play
                        // info and its version code. In that case startUpdateApp can launch the
                        // Play flow.
                        boolean updateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
                        boolean updateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);

                        if (updateAvailable && updateAllowed) {
                            mAppUpdateInfo = appUpdateInfo;
                            mAppInfoBean.googleVerCode = mAppUpdateInfo.availableVersionCode();
                        }
                    });
                    appUpdateInfoTask.addOnFailureListener(e -> {
                        // When the Play query fails, the stored info is cleared and googleVerCode
                        // is set to -1, so the version comparison in startUpdateApp favors the
                        // server's download page.
                        mAppUpdateInfo = null;
                        mAppInfoBean.googleVerCode = -1;
                    });
                    // Runs once the Play task completes, whether it succeeded or failed. It makes
                    // sure softConfigOtherTypeVOList is non-null before serializing mAppInfoBean
                    // into data, and the callback fires only from here on the success path.
                    appUpdateInfoTask.addOnCompleteListener(task -> {
                        if (null == mAppInfoBean.softConfigOtherTypeVOList) {
                            mAppInfoBean.softConfigOtherTypeVOList = new ArrayList<>();
                        }
                        commonBean.data = JSONObject.toJSONString(mAppInfoBean, SerializerFeature.WriteMapNullValue);
                        TLog.i("bcf", "app升级：" + JSONObject.toJSONString(commonBean, SerializerFeature.WriteMapNullValue));
                        if (null != callback) {
                            callback.callback(commonBean);
                        }
                    });
                } else {
                    TLog.i("bcf", "app升级：" + result);
                    if (null != callback) {
                        // A non-success reply is converted into a new bean and passed straight to
                        // the callback, without touching the Play query or the stored info.
                        callback.callback(ResponseBean.convertCommonBean(result, null));
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                TLog.e("bcf", "检查更新失败：" + e.getMessage());
                commonBean.code = ERROR;
                commonBean.msg = e.getMessage();
                if (null != callback) {
                    callback.callback(commonBean);
                }
            }
        });
    }

    /**
     * 启动App更新任务
     *
     * @param activity    App升级启动页面
     * @param requestCode 启动任务请求码
     */
    public void startUpdateApp(Activity activity, int requestCode) {
        if (null == mAppInfoBean || null == activity) return;
        // The local version code is divided by 10 using integer division before comparing. For
        // example, local 1234 gives 123, so server and Play codes of 123 or less return here with
        // nothing to do.
        long localVersionCode = SystemUtil.getAppVersionCode(mContext) / 10L;
        //当前已是最新版本
        if (mAppInfoBean.googleVerCode <= localVersionCode
                && mAppInfoBean.getVersionCode() <= localVersionCode) {
            return;
        }

        //谷歌版本信息是最新，依赖谷歌商店升级
        if (mAppInfoBean.googleVerCode >= mAppInfoBean.getVersionCode()) {
            if (null != mAppUpdateManager && null != mAppUpdateInfo) {
                try { //启动app更新过程
                    mAppUpdateManager.startUpdateFlowForResult(mAppUpdateInfo, AppUpdateType.IMMEDIATE, activity, requestCode);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no download page URL there is nothing to open, and the method returns.
            if (TextUtils.isEmpty(mAppInfoBean.downloadPageUrl)) return;
            Uri uri = Uri.parse(mAppInfoBean.downloadPageUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动App更新任务
     *
     * @param activity    App升级启动页面
     * @param requestCode 启动任务请求码
     */
    public void startUpdateApp1(Activity activity, int requestCode) {
        // Starts the Play immediate-update flow whenever a manager and update info are stored,
        // without comparing any version codes.
        if (null == mAppInfoBean || null == activity) return;
        if (null != mAppUpdateManager && null != mAppUpdateInfo) {
            try { //启动app更新过程
                mAppUpdateManager.startUpdateFlowForResult(mAppUpdateInfo, AppUpdateType.IMMEDIATE, activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

}
