package com.dorritro.lms.sdk.listener;

import com.dorritro.lms.sdk.bean.UserInfoBean;

/**
 * 会员信息回调.
 * An abstract class rather than an interface, so that a Kotlin lambda passed to the overloaded
 * LMS.getUserInfo resolves to ICommonCallback alone.
 */
public abstract class IUserCallback {
    /**
     * Kotlin needs an anonymous subclass; only ICommonCallback takes a lambda there.
     */
    public abstract void callback(UserInfoBean userInfoBean);
}
