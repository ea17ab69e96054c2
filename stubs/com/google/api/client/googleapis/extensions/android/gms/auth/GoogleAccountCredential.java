// Stand-in for the Google account credential of the Drive client (com.google.api.client.googleapis.extensions.android.
// gms.auth.GoogleAccountCredential). It is a stand-in, not the real library: it keeps the context and the chosen
// account name, and newChooseAccountIntent() gives the system's account picker intent, whose result carries
// AccountManager.KEY_ACCOUNT_NAME.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

public class GoogleAccountCredential {

    private final Context context;
    private String accountName;

    private GoogleAccountCredential(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A credential for the given scopes; the local Drive stand-in needs no scope. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    /** The intent that lets the user pick a Google account. */
    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }

    /** Sets the account the requests run for. */
    public void setSelectedAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Context getContext() {
        return context;
    }

    public String getSelectedAccountName() {
        return accountName;
    }
}
