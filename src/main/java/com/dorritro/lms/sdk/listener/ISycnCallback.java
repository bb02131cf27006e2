/*
 * Reports success or failure as one boolean through syncback, its only method.
 */
package com.dorritro.lms.sdk.listener;

/**
 * 用户数据同步回调
 */
public interface ISycnCallback {
    void syncback(boolean result);
}
