/*
 * Each suspend call signs its endpoint URL, builds a request body and sends it through a Retrofit
 * service inside BaseRepository's request wrapper. The version and statement calls use getService.
 * The SN list and package calls use getTokenService. showDate supplies the SN list call with the
 * current time, formatted as a UTC string.
 */
package com.dorritro.lib.core.repository

import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.request.RequestLastVersionBody
import com.dorritro.lib.core.bean.request.RequestSnListBody
import com.dorritro.lib.core.bean.request.RequestStatementBody
import com.dorritro.lib.core.bean.request.RequestUpdateLatestBody
import com.dorritro.lib.core.bean.response.ResponseSnInfo
import com.dorritro.lib.core.bean.response.ResponseStatement
import com.dorritro.lib.core.bean.response.ResponseUpdateLatest
import com.dorritro.lib.core.bean.tools.BatteryJsonType
import com.dorritro.lib.core.config.HttpConfig
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.RetrofitConfig
import com.dorritro.lib.core.http.api.AppApiService
import com.dorritro.lib.core.http.tool.SignTool
import com.dorritro.lib.core.tools.LanguageTool
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class AppRepository : BaseRepository() {

    //获取最新版本号
    suspend fun getVersion(appName: String)  = request {
        val  url= SignTool.getUrl(HttpConfig.LAST_VERSION_URL)
        // The language is fixed to "EN" here, while the statement call uses LanguageTool and the
        // SN list call uses BatteryJsonType.languageCode.
        val request = RequestLastVersionBody(appName,"EN")
       RetrofitConfig.getService(AppApiService::class.java).getLastVersion(url,request)
    }

    /**
     * 获取隐私政策和用户使用协议的url
     */
    suspend fun getStatementUrl(type: Int) : Resp<ResponseStatement>  = request {
        val  url= SignTool.getUrl(HttpConfig.STATEMENT_URL)
        val request = RequestStatementBody("TC001",LanguageTool.useStatementLanguage(),type)
        RetrofitConfig.getService(AppApiService::class.java).getUrl(url,request)
    }

    //获取更新包SN列表
    suspend fun getPackageSnList(sn : String) : Resp<ResponseSnInfo> = request {
        val  url= SignTool.getUrl(HttpConfig.PACKAGE_SN_LIST_URL)
        val language =BatteryJsonType.languageCode
        // The third and fifth fields are sent as null.
        val request = RequestSnListBody(sn,showDate(),null,language,null)
        RetrofitConfig.getTokenService(AppApiService::class.java).getSnList(url,request)
    }

    suspend fun getPackageInfo(sn : String,businessId : Int) : Resp<ResponseUpdateLatest> = request {
        val  url= SignTool.getUrl(HttpConfig.PACKAGE_LATEST_URL)
        val request = RequestUpdateLatestBody(sn,businessId)
       RetrofitConfig.getTokenService(AppApiService::class.java).updateLatest(url,request)
    }

    fun showDate():String {
        val date = Date()
        val format = "yyyy-MM-dd HH:mm:ss"
        // A new formatter is created on each call, and it uses the default locale for formatting.
        val sdf = SimpleDateFormat(format)
        // Pinning the zone to GMT makes the output independent of the device: a device clock
        // reading 14:05:09 at UTC+8 yields a time part of 06:05:09.
        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return sdf.format(date)
    }
}
