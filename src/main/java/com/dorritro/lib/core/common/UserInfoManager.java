/*
 * Singleton front over SharedManager for the six saved user fields. login stores each argument
 * with null replaced by an empty string, and logout writes empty strings to every field except the
 * user id, which becomes "0". isLogin is true only when the token is non-empty and the id is not
 * "0", so it reports false after logout.
 */
package com.dorritro.lib.core.common;

import android.text.TextUtils;

/**
 * The logged-in user as the app keeps it (in SharedManager). Java, so that Kotlin callers can use
 * both isLogin() and .isLogin.
 */
public class UserInfoManager {

    private static UserInfoManager instance;

    public static synchronized UserInfoManager getInstance() {
        // getInstance is synchronized, so racing first calls still create a single instance.
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(SharedManager.INSTANCE.getToken())
                && !"0".equals(SharedManager.INSTANCE.getUserId());
    }

    public void login(String token, String dorritroId, String email, String password, String userName, String url) {
        SharedManager.INSTANCE.setToken(nn(token));
        SharedManager.INSTANCE.setUserId(nn(dorritroId));
        SharedManager.INSTANCE.setUsername(nn(email));
        SharedManager.INSTANCE.setPassword(nn(password));
        SharedManager.INSTANCE.setNickname(nn(userName));
        SharedManager.INSTANCE.setHeadIcon(nn(url));
    }

    public void logout() {
        SharedManager.INSTANCE.setToken("");
        SharedManager.INSTANCE.setUserId("0");
        SharedManager.INSTANCE.setUsername("");
        SharedManager.INSTANCE.setPassword("");
        SharedManager.INSTANCE.setNickname("");
        SharedManager.INSTANCE.setHeadIcon("");
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
