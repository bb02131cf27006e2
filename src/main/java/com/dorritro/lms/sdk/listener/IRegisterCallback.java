/*
 * Hands a RegisterBean to the caller through its single method, so a lambda fits.
 */
package com.dorritro.lms.sdk.listener;

import com.dorritro.lms.sdk.bean.RegisterBean;

/**
 * 注册回调
 */
public interface IRegisterCallback {
    void callback(RegisterBean registerBean);
}
