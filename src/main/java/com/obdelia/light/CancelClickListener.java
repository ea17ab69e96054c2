/*
 * Dialog button handler that only cancels the dialog it belongs to, keeping the DriveBackup it was
 * created with.
 */
package com.obdelia.light;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    CancelClickListener(final DriveBackup client) {
        this.backup = client;
    }

    final DriveBackup backup;

}
