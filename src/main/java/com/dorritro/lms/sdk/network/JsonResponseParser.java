/*
 * Plugs fastjson into xUtils response parsing: the raw response string becomes an instance of the
 * requested result class, and the request hooks do nothing.
 */
package com.dorritro.lms.sdk.network;

import com.alibaba.fastjson.JSON;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * xUtils的返回解析: json转为x.http().postSync(params, Class)请求的类
 */
public class JsonResponseParser implements ResponseParser<String> {
    @Override
    public void beforeRequest(UriRequest request) {
    }

    @Override
    public void afterRequest(UriRequest request) {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) {
        return JSON.parseObject(result, resultClass);
    }
}
