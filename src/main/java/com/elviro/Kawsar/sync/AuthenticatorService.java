/*
 * Bound service that hands the Android account framework a minimal authenticator. onCreate builds
 * one Authenticator and onBind returns its binder, so each bind during the service's life gets the
 * same instance. Credential, property and token requests are refused by throwing, while the
 * account-adding and confirming calls return null without further action.
 */
package com.elviro.Kawsar.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Owns the sync account type com.elviro.pajoohan (res/xml/authenticator.xml), so that
 * SyncAdapterManager can add its account. The account holds no credentials: the token stays in
 * PrefManager.
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        // Built in onCreate, which runs before any bind, so onBind never sees a null
        // authenticator.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * A static nested class keeps no reference to the service; it holds only the context passed to
     * the base class.
     */
    static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse r, String s) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse r, String s, String s2, String[] strings, Bundle bundle) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account account, Bundle bundle) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse r, Account account, String s, Bundle bundle) {
            // Any AccountManager token request for this account type ends in this exception, so no
            // token is ever issued here.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String s) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse r, Account account, String s, Bundle bundle) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse r, Account account, String[] strings) {
            throw new UnsupportedOperationException();
        }
    }
}
