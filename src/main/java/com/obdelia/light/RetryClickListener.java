/*
 * Dialog button handler that switches the given DriveBackup to import, starts the sync once Google
 * Play services are available, and then cancels the dialog.
 */
package com.obdelia.light;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // If Play services are missing, checkPlayServices shows its own error dialog and the sync
        // is left to that dialog's result.
        if(backup.checkPlayServices()==true)
        {
        	backup.exporting = false;
	    	if(backup.checkPlayServices()==true) {
	    		backup.startSync();
	    		}
        }
        dialog.cancel();
    }

    RetryClickListener(final DriveBackup client) {
        this.backup = client;
    }

    final DriveBackup backup;

}
