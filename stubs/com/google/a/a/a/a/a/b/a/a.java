// Stand-in for the Google account credential of the Drive client (obfuscated com.google.a.a.a.a.a.b.a.a). It is a
// stand-in, not the real library: it keeps the context and the chosen account name, and a() gives the system's
// account picker intent, whose result carries AccountManager.KEY_ACCOUNT_NAME.
package com.google.a.a.a.a.a.b.a;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

public class a {

    private final Context context;
    private String accountName;

    private a(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A credential for the given scopes; the local Drive stand-in needs no scope. */
    public static a a(Context context, Collection<String> scopes) {
        return new a(context);
    }

    /** The intent that lets the user pick a Google account. */
    public Intent a() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }

    /** Sets the account the requests run for. */
    public void a(String accountName) {
        this.accountName = accountName;
    }

    public Context getContext() {
        return context;
    }

    public String getAccountName() {
        return accountName;
    }
}
