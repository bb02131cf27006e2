/*
 * Hands a CommonBean to the caller through a single method, so a lambda fits.
 */
package com.dorritro.lms.sdk.listener;

import com.dorritro.lms.sdk.bean.CommonBean;

/**
 * 通用回调
 */
public interface ICommonCallback {
    void callback(CommonBean commonBean);
}
