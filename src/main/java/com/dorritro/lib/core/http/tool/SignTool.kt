package com.dorritro.lib.core.http.tool

import com.dorritro.lib.core.config.HttpConfig
import com.dorritro.lms.sdk.utils.MD5Util
import java.util.Date
import java.util.SortedMap
import kotlin.collections.sortedMapOf

/**
 * 接口请求签名
 */
object SignTool {

    /**
     * 生成请求加密签名的Url地址
     *
     * 参数与 timestamp 、 appkey 、 nonceStr 一起按 key 字典排序，拼成一个字符串 stringA。
     *
     * 生成的参数字符串 stringA 和 appSecret 参数一起进行MD5签名串。
     */
    @JvmOverloads
    fun getUrl(url: String, params: SortedMap<String, String> = sortedMapOf()): String {
        val appKey: String = HttpConfig.APP_KEY
        val appSecret: String = HttpConfig.APP_SECRET
        // Adds or overwrites timestamp, appkey and nonceStr in the caller's map, so the map passed
        // in also holds them after the call.
        params["timestamp"] = Date().time.toString()
        params["appkey"] = appKey
        params["nonceStr"] = getRandomString(16)
        val builder: StringBuilder = StringBuilder()
        // The SortedMap iterates keys in ascending order, so the signed string is in key order,
        // e.g. "appkey=K&nonceStr=N&timestamp=T&".
        for (item in params) {
            builder.append(item.key+"="+item.value).append("&")
        }
        val stringA: String = builder.toString()
        // The trailing "&" from the loop joins stringA to the secret, so the hash input ends
        // "...timestamp=T&appSecret=S".
        val sign: String = MD5Util.md5("${stringA}appSecret=${appSecret}")
        return "$url?${stringA}sign=$sign"
    }

    private fun getRandomString(length: Int): String {
        // 62 letters and digits; each of the 16 characters is drawn independently.
        val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

}
