/*
 * Receives the DOI login reply through JsonResponseParser. Callers take the token data from the
 * nested LoginInfo.
 */
package com.dorritro.lms.sdk.bean;

import com.dorritro.lms.sdk.network.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * DOI项目登录返回数据, token数据在data中
 */
@HttpResponse(parser = JsonResponseParser.class)
public class LoginDoiInfo {
    public LoginInfo data;
}
