/*
 * Registers the app's sync account and asks the system to run the sync adapter on demand. init
 * must run first, because it sets AUTHORITY, the account name and the account that forceRefresh
 * passes to requestSync; before that they are null or still the placeholder name. Automatic
 * syncing is switched off, so syncs happen only when requested.
 */
package com.elviro.Kawsar.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.elviro.Kawsar.R;

public class SyncAdapterManager {
    // declare a field for the Account instance
    private static Account newAccount;

    /**
     * Placeholder; init replaces it with the app name plus " Sync Service".
     */
    public static String ACCOUNT = "Sync";
    // declare a field for the account type
    public static final String ACCOUNT_TYPE = "com.elviro.pajoohan";

    // declare a field for the authority so you can refer to it in application code
    public static String AUTHORITY;

    public static void init(Context context){
        AUTHORITY = context.getString(R.string.app_id_provider);
        ACCOUNT = context.getString(R.string.app_name) + " Sync Service";
        newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);

        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);

        // Returns false without harm if the account already exists, so init can run on every
        // start.
        accountManager.addAccountExplicitly(newAccount,null,null);

        ContentResolver.setSyncAutomatically(newAccount,AUTHORITY,false);

    }

    /**
     * Asks for an immediate, user-started sync; the two custom extras are read back in
     * SyncAdapter.onPerformSync.
     */
    private static void forceRefresh(boolean booksOnly,boolean fullReport){
        Bundle bundle = new Bundle();
        bundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED,
                true
        );
        bundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true
        );

        bundle.putBoolean("booksOnly",booksOnly);
        bundle.putBoolean("fullReport",fullReport);

        ContentResolver.requestSync(
                newAccount,             // Sync account
                AUTHORITY,      // Content authority
                bundle);
    }

    public static void forceRefresh(boolean fullReport){
        // The public entry always asks for a full sync, never books-only.
        forceRefresh(false,fullReport);
    }
}
