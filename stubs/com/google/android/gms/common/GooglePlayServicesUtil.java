// Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil). It is
// a plain stand-in, not the real library: isGooglePlayServicesAvailable(Context) reports the services available (0),
// and getErrorDialog(int, Activity, int) builds a dialog that tells the status it is given.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** The availability status: 0 is available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** A dialog for a status other than available. */
    public static Dialog getErrorDialog(int status, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + status + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
