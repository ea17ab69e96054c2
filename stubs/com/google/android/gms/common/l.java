// Stand-in for Google Play services' availability check (obfuscated com.google.android.gms.common.l). It is a plain
// stand-in, not the real library: a(Context) reports the services available (0), and a(int, Activity, int) builds a
// dialog that tells the status it is given.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class l {

    private l() {
    }

    /** The availability status: 0 is available. */
    public static int a(Context context) {
        return 0;
    }

    /** A dialog for a status other than available. */
    public static Dialog a(int status, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + status + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
