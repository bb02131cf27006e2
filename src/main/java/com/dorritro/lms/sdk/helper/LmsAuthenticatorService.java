/*
 * Runs a bound service whose only job is to give the account framework a binder for the account
 * authenticator. The service builds one Authenticator when it is created. Every bind then returns
 * that authenticator's binder, so all clients of this service instance reach the same object. The
 * nested authenticator answers each account operation with null and keeps no state of its own.
 */
package com.dorritro.lms.sdk.helper;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of AccountManagerHelper.ACCOUNT_TYPE: AccountManager lets an app add accounts
 * explicitly only for a type whose authenticator it declares. Accounts are only added by
 * AccountManagerHelper, so every request from the system settings is declined.
 */
public class LmsAuthenticatorService extends Service {
    /**
     * Set in onCreate, which the framework runs before onBind, so onBind never reads it as null.
     */
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // getIBinder exposes the authenticator to the account framework, and each bind gets the
        // same binder.
        return mAuthenticator.getIBinder();
    }

    /**
     * Each override returns null without touching the response, and none reads its arguments.
     */
    static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
