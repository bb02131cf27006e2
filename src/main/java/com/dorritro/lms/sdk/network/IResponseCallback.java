/*
 * Network callback where only onResponse and onFail(Exception) must be implemented, while the
 * coded-failure and cancelable hooks default to doing nothing.
 */
package com.dorritro.lms.sdk.network;

import org.xutils.common.Callback;

/**
 * 网络请求回调
 */
public interface IResponseCallback {
    void onResponse(String response);

    void onFail(Exception e);

    /**
     * @param result 错误信息
     * @param code   错误码
     */
    default void onFail(String result, String code) {
    }

    default void onCancelable(Callback.Cancelable cancelable) {
    }
}
