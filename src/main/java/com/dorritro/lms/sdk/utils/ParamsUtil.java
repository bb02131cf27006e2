/*
 * Builds request parameters: URL-encodes values, and on each call appends a timestamp, the app
 * key, a random nonce and an MD5 signature over them.
 */
package com.dorritro.lms.sdk.utils;

import com.dorritro.lms.sdk.Config;

import org.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数工具
 */
public class ParamsUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encode(String value, String charsetName) {
        try {
            return URLEncoder.encode(value, charsetName);
        } catch (UnsupportedEncodingException e) {
            // An unknown charsetName surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 签名: timestamp、appkey、nonceStr按key字典序拼成"k=v&"串, 连同appSecret做MD5,
     * 四者都作为query参数(与lib.core的SignTool同一规则)
     */
    public static void addCommonSignQueryParams(RequestParams params) {
        StringBuilder nonce = new StringBuilder();
        // Sixteen characters are drawn with SecureRandom from the 62 letters and digits, fresh on
        // each call.
        for (int i = 0; i < 16; i++) {
            nonce.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        // TreeMap sorts keys by code point, so the order is appkey, nonceStr, timestamp.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("appkey", Config.APP_KEY);
        map.put("nonceStr", nonce.toString());
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        // The hashed text reads appkey=K&nonceStr=N&timestamp=T&appSecret=S, and the secret is
        // hashed but never added as a query parameter.
        params.addQueryStringParameter("sign", MD5Util.md5(builder + "appSecret=" + Config.APP_SECRET));
    }
}
