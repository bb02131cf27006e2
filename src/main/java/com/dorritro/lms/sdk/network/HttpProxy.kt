/*
 * Sends GET and POST calls through the xUtils HTTP client. It adds shared headers and signed query
 * parameters, logs each request with credentials masked, and hands the outcome to an
 * IResponseCallback. The public overloads fill in defaults and end in a version that launches a
 * coroutine. When auto-login is configured and the call needs login, that version first runs
 * hasExpired, which keeps the stored token or signs in again synchronously with the saved
 * credentials. Successful bodies go through parseResponseJson, which runs validateTime, turns each
 * body into a ResponseBean JSON string, logs out on the invalid code and reports non-success codes
 * to analytics.
 */
package com.dorritro.lms.sdk.network

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.dorritro.lms.sdk.Config
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.R
import com.dorritro.lms.sdk.UrlConstant
import com.dorritro.lms.sdk.bean.LoginDoiInfo
import com.dorritro.lms.sdk.bean.LoginInfo
import com.dorritro.lms.sdk.bean.PersonInfoBean
import com.dorritro.lms.sdk.encryption.Encryption
import com.dorritro.lms.sdk.utils.AesHelper
import com.dorritro.lms.sdk.utils.DateUtils
import com.dorritro.lms.sdk.utils.LanguageUtil
import com.dorritro.lms.sdk.utils.ParamsUtil
import com.dorritro.lms.sdk.utils.SystemUtil
import com.dorritro.lms.sdk.utils.TLog
import com.dorritro.lms.sdk.utils.UMEventUtils
import com.dorritro.lms.sdk.weiget.LmsClassicDialog
import org.xutils.common.Callback
import org.xutils.ex.HttpException
import org.xutils.http.RequestParams
import org.xutils.x
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so the only instance is instant, created once under a synchronized
 * lazy; the fields below are therefore shared by every caller.
 */
class HttpProxy private constructor() {
    companion object {
        val instant by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HttpProxy() }
    }
    var lastElapsedRealtime = 0L
    /**
     * validateTime compares this against 50000 and shows the clock-correction dialog once it is
     * larger.
     */
    var timeInterval = 0L
    /**
     * Copied into every ResponseBean that parseResponseJson builds, so callers receive whatever
     * value was last stored here.
     */
    var serverTime = ""
    /**
     * Set after the dialog has been shown; nothing in this class clears it, so validateTime shows
     * the dialog at most once for this instance.
     */
    var mIsCheckTime = false

    /**
     * Adds the shared headers and returns the same object; a null params turns every step into a
     * no-op and null is returned. With isNeedLogin the bearer token from LMS is sent. Without it,
     * only URIs ending in auth/login or api/v1/auth/oauth/token get the Basic default header, and
     * other URIs go without Authorization.
     */
    fun addCommonHeaderParams(params: RequestParams?,isNeedLogin:Boolean): RequestParams? {
        if (isNeedLogin){
            params?.addHeader("Authorization", "Bearer ${LMS.getInstance().token}")
        }else{
            params?.uri?.let {
                if (it.endsWith("auth/login") || it.endsWith("api/v1/auth/oauth/token")){
                    params?.addHeader("Authorization", "Basic ${Config.DEFAULT_AUTH_TOKEN}")
                }
            }
        }
        params?.addHeader("clientType", Config.CLIENT_TYPE)
        params?.addHeader("language", LMS.getInstance().language)
        params?.addHeader("from-source", Config.SOURCE_TYPE)
        params?.addHeader("version", Config.API_VERSION)
        val lMSUser=LMS.getInstance().localUserInfo;
        // The user id header from addTopIClientId is added only when LMS reports a login and local
        // user info exists.
        if (LMS.getInstance().isLogin()&&lMSUser!=null) {
            if(params==null){
            }else{
                addTopIClientId(params,lMSUser)
            }
        }
        params?.addHeader("languageId",LanguageUtil.getLanguageId(LMS.mContext))
        params?.addHeader("timezone", "UTC"+DateUtils.getCurrentTimeZone())
        params?.addHeader("clientVersion", SystemUtil.getAppVersionName(LMS.mContext))
        return params
    }


    private fun addTopIClientId(params: RequestParams?,lMSUser:PersonInfoBean) {
        params?.addHeader("dorritroId", lMSUser.dorritroId)
    }


    /**
     * Shortest form: login is required, and the chain below defaults asJsonContent, isAddHeader
     * and isSign to true.
     */
    fun get(url: String,  params: RequestParams?, callback: IResponseCallback) {
        get(url, true, params, callback)

    }
    fun get(url: String, isNeedLogin:Boolean, params: RequestParams?, callback: IResponseCallback) {
        get(url, isNeedLogin,true, params, callback)

    }
    fun get(url: String, isNeedLogin: Boolean, asJsonContent:Boolean, params: RequestParams?, callback: IResponseCallback) {
        get(url, isNeedLogin, true, true, asJsonContent, params, callback)
    }

    /**
     * Runs on GlobalScope, so the caller returns at once. The Cancelable reaches the caller only
     * through callback.onCancelable, which each path calls once; it passes null when auto-login
     * fails. With auto-login off, no expiry check is made and the stored token is sent as it is.
     */
    fun get(url: String, isNeedLogin: Boolean, isAddHeader:Boolean,isSign:Boolean, asJsonContent: Boolean, params: RequestParams?, callback: IResponseCallback) {
        GlobalScope.launch {
            if (Config.AUTO_LOGIN){
                if (isNeedLogin){
                    var result:Callback.Cancelable? = null
                    var autoLogin = false // this request's own login result
                    // Blocks this coroutine's thread until hasExpired finishes on the IO
                    // dispatcher. Because hasExpired is synchronized, concurrent requests pass
                    // through it one at a time, and each one re-reads the stored expiry written by
                    // the previous one.
                    runBlocking {
                        withContext(Dispatchers.IO){
                            autoLogin = hasExpired();
                        }
                    }
                    if(autoLogin){//登录成功
                        result = getRequest(url,isNeedLogin, isAddHeader ,isSign,asJsonContent,params,callback)
                    }else{
                        // A failed login reaches the callback twice: once as an Exception and once
                        // as message plus code "401", the same pair of onFail calls used for
                        // network errors.
                        callback.onFail(Exception("Code:401 Msg:自动登录失败"))
                        callback.onFail("自动登录失败", "401")
                    }
                    callback.onCancelable(result)
                    return@launch
                }
                callback.onCancelable(getRequest(url,false, isAddHeader ,isSign,asJsonContent,params,callback))
            }else{
                callback.onCancelable(getRequest(url,isNeedLogin, isAddHeader,isSign,asJsonContent,params,callback))
            }
        }
    }

    /**
     * Builds on params or a fresh RequestParams, sets its uri to url and adds headers before the
     * signature query params. It then logs the request and starts the asynchronous GET. Nothing is
     * sent, and null is returned, when callback is null.
     */
    private fun getRequest(url: String,isNeedLogin:Boolean,isAddHeader:Boolean,isSign:Boolean,asJsonContent: Boolean,params: RequestParams?, callback: IResponseCallback?):Callback.Cancelable?{
        callback?:return null
        val requestParams = params ?: RequestParams()
        requestParams.uri = url
        //公共头、身份认证
        if (isAddHeader){
            addCommonHeaderParams(requestParams,isNeedLogin)
        }
        if (isSign){
            ParamsUtil.addCommonSignQueryParams(requestParams)
        }
        //content type
        requestParams.isAsJsonContent = asJsonContent
        logRequestParams(requestParams, "get请求")
       // onSuccess passes the raw body to parseResponseJson, which judges success by the body's
       // own code field; transport and HTTP status errors arrive in onError instead.
       return x.http().get(requestParams, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                parseResponseJson(url, result, callback)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ex.printStackTrace()
                // An HttpException supplies the HTTP status, a timeout reports 100001, and
                // anything else reports LMS.ERROR. For example, a 404 reply ends in
                // onFail(message, "404").
                val code: Int = when (ex) {
                    is HttpException -> ex.code
                    is SocketTimeoutException -> 100001
                    else -> LMS.ERROR
                }
                callback.onFail(Exception("Code:$code  Msg:" + ex.message +""))
                callback.onFail(ex.message, code.toString())
                TLog.i("bcf", "║ " + code + " <-- " + url)
                TLog.i("bcf", "║ msg:" + ex.message)
                TLog.i("bcf", "║ \n\n\n")
            }

            // Cancelling through the returned Cancelable produces no callback to the caller.
            override fun onCancelled(cex: Callback.CancelledException) {}
            override fun onFinished() {}
        })
    }

    fun post(url: String, params: RequestParams?, callback: IResponseCallback) {
        post(url,true, params, callback)
    }
    fun post(url: String, isNeedLogin:Boolean,params: RequestParams?, callback: IResponseCallback) {
        post(url, isNeedLogin,true, params, callback)
    }
    fun post(url: String, isNeedLogin:Boolean, asJsonContent: Boolean, params: RequestParams?, callback: IResponseCallback) {
        post(url, isNeedLogin, true, true, asJsonContent, params, callback)
    }

    /**
     * Same auto-login flow as the full get overload, ending in postRequest.
     */
    fun post(url: String, isNeedLogin: Boolean, isAddHeader: Boolean,isSign:Boolean, asJsonContent: Boolean, params: RequestParams?, callback: IResponseCallback) {
        GlobalScope.launch {
            if (Config.AUTO_LOGIN){
                if (isNeedLogin){
                    var result:Callback.Cancelable? = null
                    var autoLogin = false // this request's own login result
                    runBlocking {
                        withContext(Dispatchers.IO){
                            autoLogin = hasExpired();
                        }
                    }
                    if (autoLogin){//登录成功
                        result = postRequest(url,isNeedLogin, isAddHeader ,isSign,asJsonContent,params,callback)
                    }else{
                        callback.onFail(Exception("Code:401 Msg:自动登录失败"))
                        callback.onFail("自动登录失败", "401")
                    }
                    callback.onCancelable(result)
                    return@launch
                }
                callback.onCancelable(postRequest(url,false, isAddHeader ,isSign,asJsonContent,params,callback))

            }else{
                callback.onCancelable(postRequest(url,isNeedLogin, isAddHeader,isSign,asJsonContent,params,callback))
            }
        }
    }

    private fun postRequest(url: String,isNeedLogin:Boolean,isAddHeader:Boolean,isSign:Boolean, asJsonContent: Boolean, params: RequestParams?, callback: IResponseCallback?):Callback.Cancelable?{
        callback?:return null
        val requestParams = params ?: RequestParams()
        requestParams.uri = url
        // Signing happens before the headers are added here, the reverse of getRequest.
        if (isSign){
            ParamsUtil.addCommonSignQueryParams(requestParams)
        }
        //公共头  ; 身份认证
        if (isAddHeader){
            addCommonHeaderParams(requestParams,isNeedLogin)
        }
        requestParams.isAsJsonContent = asJsonContent
        logRequestParams(requestParams, "post请求")
        return x.http().post(requestParams, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                parseResponseJson(url, result, callback)
            }
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ex.printStackTrace()
                val code: Int
                code = when (ex) {
                    is HttpException -> ex.code
                    is SocketTimeoutException -> 100001
                    else -> LMS.ERROR
                }
                callback.onFail(Exception("Code:$code Msg:" + ex.message))
                callback.onFail(ex.message, code.toString())
                TLog.i("bcf", "║ " + code + " <-- " + url)
                TLog.i("bcf", "║ msg:" + ex.message)
                TLog.i("bcf", "║ \n\n\n")
            }
            override fun onCancelled(cex: Callback.CancelledException) {}
            override fun onFinished() {}
        })
    }

    /**
     * Returns true when the stored token can be used, either because more than 1800 seconds of its
     * lifetime remain or because a synchronous re-login with the saved name and password succeeds
     * and its account data is stored. It returns false when there is no local login, when
     * TOKEN_EXPIRES or LOGIN_TIME is missing, when the reply has no token (which also logs out),
     * when account storage fails, or when anything throws.
     */
    @Synchronized
    fun hasExpired(): Boolean {
        val lmsUser=LMS.getInstance().isLogin()
        if(!lmsUser){
            TLog.i("bcf", "自动登录失败：本地无用户信息")
            return false
        }

        try {
            val manageHelper = LMS.getInstance().accountManagerHelper
            //登录响应数据
            val expiresInTime = manageHelper.getAccountDataByKey("TOKEN_EXPIRES", true)
            val loginTime = manageHelper.getAccountDataByKey("LOGIN_TIME", true)
            val mLoginName = LMS.getInstance().loginName
            val mPass = LMS.getInstance().loginPass
            //验证登录信息是否存在
            if (TextUtils.isEmpty(expiresInTime) || TextUtils.isEmpty(loginTime)) {
                TLog.i("bcf", "登录信息缺失,expiresInTime:$expiresInTime,loginTime:$loginTime")
                return false
            }
            //验证access_token是否过期
            val tokenExpiresInTime = expiresInTime.toLong()
            val nowTime = System.currentTimeMillis()
            // Example: expires_in 7200 and a login 6000000 ms ago give deltaTime 6000 and
            // remainTime 1200, under 1800, so a new login is made. A login 3000000 ms ago leaves
            // 4200, and the token is kept. A non-numeric stored value throws here and ends in
            // false.
            val deltaTime = (nowTime - loginTime.toLong()) / 1000
            val remainTime = tokenExpiresInTime - deltaTime //token剩余时间
            if (remainTime > 1800L) {
                TLog.i("bcf", "自动登录：token有效")
                return true
            }
            //密码解密, 账号密码登录————>>>
            val requestParams = RequestParams()
            // DOI projects send account and password as body parameters and parse a LoginDoiInfo
            // wrapper. Other projects send query parameters with grant type and scope and parse
            // LoginInfo directly. In both cases the stored password is decoded, encrypted again
            // with AesHelper and passed through ParamsUtil.encode with the request charset.
            if(LMS.getInstance().isDOIProject()){
                requestParams.addBodyParameter("account", mLoginName)
                requestParams.addBodyParameter("password", ParamsUtil.encode(
                    AesHelper.encryptPass(Encryption.decodeKey(mPass)),
                    requestParams.charset))
            }else{
                requestParams.addQueryStringParameter("username", mLoginName)
                requestParams.addQueryStringParameter("password", ParamsUtil.encode(
                    AesHelper.encryptPass(Encryption.decodeKey(mPass)),
                    requestParams.charset))
                requestParams.addQueryStringParameter("grant_type", Config.VALUE_GRANT_TYPE_PWD)
                requestParams.addQueryStringParameter("scope", Config.VALUE_SCOPE)
            }
            requestParams.uri = UrlConstant.URL_LOGIN
            ParamsUtil.addCommonSignQueryParams(requestParams)
            requestParams.isAsJsonContent = true
            // isNeedLogin is false, so URL_LOGIN gets the Basic default header only if it ends in
            // one of the two paths checked in addCommonHeaderParams.
            addCommonHeaderParams(requestParams,false)
            //开始登录
            val loginInfo:LoginInfo?
            if(LMS.getInstance().isDOIProject()){
                // postSync blocks this IO thread until the reply is parsed; a network or parse
                // error throws and is caught below, which returns false.
                val loginInfoDoi = x.http().postSync(requestParams, LoginDoiInfo::class.java)
                loginInfo =  loginInfoDoi?.data;
            }else{
                loginInfo = x.http().postSync(requestParams, LoginInfo::class.java)
            }
            if (loginInfo ==null || TextUtils.isEmpty(loginInfo.access_token)) {
                LMS.getInstance().logout()
                TLog.i("bcf", "自动登录异常,解析报错")
                return false
            }


            //登录成功，添加账户
            val accountData = Bundle()
            accountData.putString("EMAIL", mLoginName)
            accountData.putString("TOKEN", loginInfo.access_token)
            accountData.putString("PASS", mPass)
            accountData.putString("TOKEN_TYPE", loginInfo.token_type)
            accountData.putString("REFRESH_TOKE", loginInfo.refresh_token)
            accountData.putString("TOKEN_EXPIRES", "" + loginInfo.expires_in)
            accountData.putString("SCOPE", loginInfo.scope)
            accountData.putString("LICENSE", loginInfo.license)
            accountData.putString("USER_ID", "" + loginInfo.user_id)
            accountData.putString("LOGIN_TIME", "" + System.currentTimeMillis())
            // The account is stored twice: under the login name with its password, and under the
            // default account name with an empty password. Both must succeed for true; otherwise
            // the method falls through to false without logging out.
            val status = manageHelper.addAccountExplicitly(accountData, mLoginName, mPass)
            val defaultAccount = manageHelper.addAccountExplicitly(accountData,Config.KEY_DEFAULT_ACCOUNT_NAME, "")//只需要用户名,密码默认为空
            if (status && defaultAccount) {
                TLog.i("bcf", "自动登录成功：" + mLoginName)
                if (loginInfo.user_info!=null){
                    LMS.getInstance().accountManagerHelper.updatePersonData(loginInfo.user_info!!)
                }
                return true
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            TLog.i("bcf", "自动登录异常，" + throwable.message)
        }
        return false
    }

    /**
     * 解析返回json
     */
    private fun parseResponseJson(httpUrl: String, responseJson: String?, callback: IResponseCallback?) {
        // Runs on every successful HTTP reply before any parsing, so the clock dialog can appear
        // whatever the body holds.
        validateTime()
        logResponse(httpUrl, responseJson)
        try {
            if (TextUtils.isEmpty(responseJson)) {
                callback?.onFail(Exception("Code:-1000 Msg:response is null!"))
                callback?.onFail("response is null!", "-1000")
                return
            }
            // Login and token-refresh bodies skip normalisation and reach onResponse unchanged.
            if (UrlConstant.URL_LOGIN == httpUrl||UrlConstant.URL_REFRESH_TOKEN==httpUrl) {
                callback?.onResponse(responseJson)
                return
            }

            val jsonObject = JSONObject.parseObject(responseJson)
            // A body without code gets only the Exception form of onFail, while an empty body gets
            // both forms.
            if (!jsonObject.containsKey("code")) {
                callback?.onFail(Exception("Code:-1000 code not found"))
                return
            }
            var bean = ResponseBean<Any?>()
            val code = jsonObject.getInteger("code")
            // An invalid code logs the user out and sends a bean holding only that code; the
            // body's msg and data are not parsed.
            if (LMS.INVALID == code) {
                bean.code = LMS.INVALID
                LMS.getInstance().logout()
            }else{
                bean = JSONObject.parseObject(responseJson, ResponseBean::class.java) as ResponseBean<Any?>
            }

            // Null msg and data become empty strings, so these two fields are serialised as
            // strings even though WriteMapNullValue keeps other nulls.
            if(bean.msg==null){
                bean.msg=""
            }
            if(bean.data==null){
                bean.data=""
            }
            bean.serverTime = serverTime
            // onResponse runs before the analytics event, so every non-success code, the invalid
            // one included, still reaches the callback as a normal response.
            callback?.onResponse(JSONObject.toJSONString(bean, SerializerFeature.WriteMapNullValue))
            if (bean.code!=LMS.SUCCESS){
                val map: MutableMap<String, String> = HashMap()
                if (httpUrl.startsWith("http://")) {
                    map["URL"] = httpUrl.replace("http://", "")
                }else{
                    map["URL"] = httpUrl.replace("https://", "")
                }
                UMEventUtils.onEventObject(LMS.mContext,"Event_LoadingFail", map)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Malformed JSON ends in the Exception-only form of onFail.
            callback?.onFail(Exception("Code:-1000 Msg:"+e.message))
        }
    }

    private fun logResponse(url: String, response: String?) {
        TLog.i("bcf", "║ 200 <-- $url")
        // the login and token refresh replies carry the tokens: their body is not written to the log
        TLog.i("bcf", "║ response :" + if (UrlConstant.URL_LOGIN == url || UrlConstant.URL_REFRESH_TOKEN == url) "***" else response)
        TLog.i("bcf", "║ \n\n\n")
    }

    /**
     * 记录请求参数
     */
    private fun logRequestParams(params: RequestParams?, requestType: String) {
        params?:return
        TLog.i("bcf", "║-->  " + requestType + " " + params.uri)
        TLog.i("bcf", "║ request params:")
        TLog.i("bcf", "║ header:")
        for (header in params.headers) {
            // credentials are not written to the log
            val shownValue = if ("Authorization".equals(header.key, true)) "***" else header.value
            TLog.i("bcf", "║   ${header.key} -> $shownValue")
        }
        TLog.i("bcf", "║ body params:")
        val bodyParams = params.bodyParams
        if (! TextUtils.isEmpty(params.bodyContent)){
            TLog.i("bcf", "║   " + params.bodyContent)
        }
        for (index in bodyParams.indices) {
            val keyValue = bodyParams[index]
            // Only the exact key password is masked among body params; query params below also
            // mask refresh_token.
            val shownValue = if ("password" == keyValue.key) "***" else keyValue.value
            TLog.i("bcf", "║   " + keyValue.key + " -> " + shownValue)
        }
        TLog.i("bcf", "║ query params:")
        for (index in params.queryStringParams.indices) {
            val keyValue = params.queryStringParams[index]
            val shownValue = if ("password" == keyValue.key || "refresh_token" == keyValue.key) "***" else keyValue.value
            TLog.i("bcf", "║   " + keyValue.key + " -> " + shownValue)
        }
    }

    /**
     * 校对时间
     * 50秒，用来计算手机延迟
     */

    private fun validateTime():Boolean {
        TLog.i("bcf", "时间间隔：   $timeInterval")
        // Once the dialog has been shown, this returns false without checking again. Above 50000
        // it shows a one-button dialog on the current activity with the time-correction text;
        // parseResponseJson ignores the returned value.
        if(mIsCheckTime){
            return false
        }
        if (timeInterval > 50000L) {
            val activity = SystemUtil.getCurrentActivity()
            val dialog = LmsClassicDialog(activity)
            dialog.setMessage(activity.getString(R.string.correct_time_tips), Gravity.LEFT)
            dialog.setLeftListener(R.string.lms_app_ok, null)
            dialog.show()
            mIsCheckTime = true
            return true
        }
        return false
    }
}
