/*
 * Hands a LoginBean to the caller through one method, so a lambda fits.
 */
package com.dorritro.lms.sdk.listener;

import com.dorritro.lms.sdk.bean.LoginBean;

/**
 * 登录回调
 */
public interface ILoginCallback {
    void callback(LoginBean loginBean);
}
