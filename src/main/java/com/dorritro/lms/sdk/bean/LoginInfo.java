/*
 * Receives the login token reply through JsonResponseParser. The same class is also nested as
 * LoginDoiInfo.data for the DOI login.
 */
package com.dorritro.lms.sdk.bean;

import com.dorritro.lms.sdk.network.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 登录(OAuth token)返回数据
 */
@HttpResponse(parser = JsonResponseParser.class)
public class LoginInfo {
    public String access_token;
    public String token_type;
    public String refresh_token;
    public long expires_in;
    public String scope;
    public String license;
    public long user_id;
    public PersonInfoBean user_info;
}
