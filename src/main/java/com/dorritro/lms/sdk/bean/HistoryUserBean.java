/*
 * Pairs one remembered e-mail with its encrypted password. AccountManagerHelper.getLoggedUsers
 * builds one per past account.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 历史登录账号
 */
public class HistoryUserBean {
    public String email;
    public String pass;//加密后的密码

    public HistoryUserBean() {
    }

    public HistoryUserBean(String email, String pass) {
        this.email = email;
        this.pass = pass;
    }
}
