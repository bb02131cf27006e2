/*
 * Signals completion with no data through its one no-argument method.
 */
package com.dorritro.lms.sdk.listener;

/**
 * 退出登录回调
 */
public interface ILogoutCallback {
    void callback();
}
