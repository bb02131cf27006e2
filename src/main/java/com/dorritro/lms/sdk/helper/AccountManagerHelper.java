/*
 * Keeps login state in the system AccountManager under one account type, storing values as
 * per-account user data. The account named Config.KEY_DEFAULT_ACCOUNT_NAME marks the current
 * login. Its "EMAIL" data names the user's own account, which carries the "PASS" data that
 * getLoggedUsers lists. Most methods find accounts through findAccount by exact name. getAccount
 * chooses between the default account and the e-mail account, and falls back to the e-mail saved
 * in SP when signed out. One instance is cached per application context.
 */
package com.dorritro.lms.sdk.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dorritro.lms.sdk.Config;
import com.dorritro.lms.sdk.bean.HistoryUserBean;
import com.dorritro.lms.sdk.bean.PersonInfoBean;
import com.dorritro.lms.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户数据保存在系统AccountManager中:
 * Config.KEY_DEFAULT_ACCOUNT_NAME 为当前登录账户, 以邮箱命名的账户为每个登录过的用户,
 * Config.KEY_MANAGER_ACCOUNT_NAME 保存历史账号列表.
 */
public class AccountManagerHelper {
    //与res/xml/lms_authenticator.xml的accountType一致
    public static final String ACCOUNT_TYPE = "com.dorritro.lms.sdk.account";
    /**
     * The default account's user-data key for the profile JSON, written by updatePersonData and
     * read by getLocalUserInfo.
     */
    private static final String KEY_USER_INFO = "USER_INFO";

    private static AccountManagerHelper mInstance;
    private final AccountManager mAccountManager;
    private final Context mAppContext;

    private AccountManagerHelper(Context context) {
        mAppContext = context.getApplicationContext();
        mAccountManager = AccountManager.get(mAppContext);
    }

    // follows the current application
    public static AccountManagerHelper getInstance(Context context) {
        // Rebuilt when the cached instance was made with a different application context, so the
        // AccountManager belongs to the caller's app. Later calls from the same app reuse it.
        if (null == mInstance || mInstance.mAppContext != context.getApplicationContext()) {
            mInstance = new AccountManagerHelper(context);
        }
        return mInstance;
    }

    /**
     * A null or empty name returns null without querying. Otherwise it scans the accounts of
     * ACCOUNT_TYPE and compares names exactly, so names differing only in case do not match.
     */
    private Account findAccount(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        for (Account account : mAccountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (TextUtils.equals(account.name, accountName)) {
                return account;
            }
        }
        return null;
    }

    /**
     * @param isDefault true-当前登录账户; false-当前登录用户自己的(以邮箱命名的)账户
     *                  (signed out, true gives the last user's own account: the e-mail LMS.login keeps in SP "EMAIL",
     *                  so the login page can offer the remembered e-mail and password)
     */
    private Account getAccount(boolean isDefault) {
        // With isDefault and a default account, it returns that account. With isDefault and no
        // default account, it returns the account named by SP "EMAIL", or null. Without isDefault
        // and with no default account, it returns null. Otherwise it follows the default account's
        // "EMAIL" data to the e-mail account.
        Account defaultAccount = findAccount(Config.KEY_DEFAULT_ACCOUNT_NAME);
        if (isDefault && null == defaultAccount) {
            return findAccount((String) SPUtils.getInstance(mAppContext).get("EMAIL"));
        }
        if (isDefault || null == defaultAccount) {
            return defaultAccount;
        }
        return findAccount(mAccountManager.getUserData(defaultAccount, "EMAIL"));
    }

    public boolean isLogin() {
        Account account = findAccount(Config.KEY_DEFAULT_ACCOUNT_NAME);
        // Signed in means the default account exists and has a non-empty "TOKEN". An account whose
        // token was cleared counts as signed out.
        return null != account && !TextUtils.isEmpty(mAccountManager.getUserData(account, "TOKEN"));
    }

    public String getAccountDataByKey(String key, boolean isDefault) {
        Account account = getAccount(isDefault);
        // Returns null both when the account is missing and when the key is unset, so callers
        // cannot tell these cases apart.
        return null == account ? null : mAccountManager.getUserData(account, key);
    }

    /**
     * Reads any account by exact name and skips getAccount's choice between accounts.
     * getLocalUserInfo uses this with the default account name.
     */
    public String getAccountDataByKey(String accountName, String key) {
        Account account = findAccount(accountName);
        return null == account ? null : mAccountManager.getUserData(account, key);
    }

    public void setAccountDataByKey(String key, String value, boolean isDefault) {
        // Does nothing when no account is found. While signed out with isDefault true, it writes
        // to the account named by SP "EMAIL".
        Account account = getAccount(isDefault);
        if (null != account) {
            mAccountManager.setUserData(account, key, value);
        }
    }

    /**
     * 添加账户, 账户已存在时更新其密码和数据
     */
    public boolean addAccountExplicitly(Bundle data, String accountName, String password) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }
        // An existing account keeps any user data keys that are not in data, because only the keys
        // present are overwritten.
        Account account = findAccount(accountName);
        if (null == account) {
            account = new Account(accountName, ACCOUNT_TYPE);
            // If the system refuses the new account, no data is written and false is returned.
            if (!mAccountManager.addAccountExplicitly(account, password, null)) {
                return false;
            }
        } else {
            mAccountManager.setPassword(account, password);
        }
        //逐项写入: 值可以为null(如无license)
        for (String key : data.keySet()) {
            // Bundle.getString returns null for values that are not strings, so such keys are
            // stored as null.
            mAccountManager.setUserData(account, key, data.getString(key));
        }
        return true;
    }

    public void removeAccount(String... accountNames) {
        // Names that are not found, including null or empty ones, are skipped. Removing an account
        // also removes its user data.
        for (String accountName : accountNames) {
            Account account = findAccount(accountName);
            if (null != account) {
                mAccountManager.removeAccountExplicitly(account);
            }
        }
    }

    /**
     * 所有登录过的用户(邮箱和加密后的密码)
     */
    public List<HistoryUserBean> getLoggedUsers() {
        List<HistoryUserBean> users = new ArrayList<>();
        // Every account of this type other than the default and manager accounts counts as a past
        // user, with its "PASS" data, which is null if it was never set. The order is whatever
        // AccountManager returns.
        for (Account account : mAccountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (!TextUtils.equals(account.name, Config.KEY_DEFAULT_ACCOUNT_NAME)
                    && !TextUtils.equals(account.name, Config.KEY_MANAGER_ACCOUNT_NAME)) {
                users.add(new HistoryUserBean(account.name, mAccountManager.getUserData(account, "PASS")));
            }
        }
        return users;
    }

    public PersonInfoBean getLocalUserInfo() {
        // Reads only the default account, so it returns null when signed out or when no profile
        // was saved.
        String json = getAccountDataByKey(Config.KEY_DEFAULT_ACCOUNT_NAME, KEY_USER_INFO);
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, PersonInfoBean.class);
    }

    /**
     * 保存当前登录用户的个人信息
     */
    public boolean updatePersonData(PersonInfoBean personInfoBean) {
        // Writes only to the default account. With no login, or with a null bean, nothing is
        // stored and false is returned. Otherwise the whole stored profile is replaced by this
        // bean's JSON.
        Account account = findAccount(Config.KEY_DEFAULT_ACCOUNT_NAME);
        if (null == account || null == personInfoBean) {
            return false;
        }
        mAccountManager.setUserData(account, KEY_USER_INFO, JSON.toJSONString(personInfoBean));
        return true;
    }
}
