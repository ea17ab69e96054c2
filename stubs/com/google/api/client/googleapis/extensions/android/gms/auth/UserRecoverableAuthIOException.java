// Stand-in for the Drive client's authorization exception (com.google.api.client.googleapis.extensions.android.gms.
// auth.UserRecoverableAuthIOException). It is a stand-in, not the real library: the local Drive stand-in throws it
// when a request runs for a credential with no account, and getIntent() gives that credential's
// newChooseAccountIntent(), the intent that lets the user pick one.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    private final GoogleAccountCredential credential;

    public UserRecoverableAuthIOException(GoogleAccountCredential credential) {
        super("No account chosen");
        this.credential = credential;
    }

    public Intent getIntent() {
        return credential.newChooseAccountIntent();
    }
}
