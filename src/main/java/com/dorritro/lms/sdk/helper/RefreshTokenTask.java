/*
 * Keeps the login token fresh with one self-rescheduling Runnable on the main thread's Handler.
 * start clears any pending run and posts a new one. Each run refreshes the token through LMS and,
 * on a non-empty token, posts itself again after interval().
 */
package com.dorritro.lms.sdk.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.network.IResponseCallback;

/**
 * 定时刷新token: 按token有效期的一半间隔刷新, 退出登录或刷新失败后停止
 */
public class RefreshTokenTask implements Runnable {
    private static final long DEFAULT_INTERVAL = 30 * 60 * 1000L;
    private static RefreshTokenTask mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static RefreshTokenTask getInstance() {
        if (null == mInstance) {
            mInstance = new RefreshTokenTask();
        }
        return mInstance;
    }

    public void start() {
        // Removing first keeps at most one pending run of this task in the queue, so repeated
        // start calls never stack two chains.
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    @Override
    public void run() {
        // Returning here without reposting ends the chain, and only another start call resumes it.
        if (!LMS.getInstance().isLogin()) {
            return;
        }
        LMS.getInstance().refreshToken(new IResponseCallback() {
            @Override
            public void onResponse(String token) {
                if (!TextUtils.isEmpty(token)) {
                    // An empty token, like onFail, posts nothing, so the chain stops there.
                    mHandler.postDelayed(RefreshTokenTask.this, interval());
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    private long interval() {
        String expires = LMS.getInstance().getAccountManagerHelper().getAccountDataByKey("TOKEN_EXPIRES", false);
        // TOKEN_EXPIRES holds seconds: "7200" gives 7200 * 1000 / 2 = 3,600,000 ms, one hour, and
        // a missing value falls back to 30 minutes.
        return TextUtils.isEmpty(expires) ? DEFAULT_INTERVAL : Long.parseLong(expires) * 1000L / 2;
    }
}
