// Stand-in for Google Play services' connection result (com.google.android.gms.common.ConnectionResult). It is a
// stand-in, not the real library: hasResolution() tells whether the failure has a resolution, a(Activity) starts it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void a(Activity activity) throws IntentSender.SendIntentException {
        activity.startIntentSender(resolution.getIntentSender(), null, 0, 0, 0);
    }
}
