/*
 * Coordinates Drive backup of the app's database for one ActivityMain: startExport,
 * RetryClickListener or the Play services result lead to startSync, which builds an OAuth2
 * credential and either reuses the remembered account name or launches the account picker. Once an
 * account is known, buildDriveService stores a Drive client in the static driveService, and
 * startTask launches a SyncTask whose direction comes from the exporting flag. The owning activity
 * has to pass its activity results to onActivityResult so that picking, consent and Play services
 * repair can resume the flow. Results reach the owner through SyncCallback, and toasts are posted
 * to the UI thread because the transfers run off it.
 */
package com.obdelia.light;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exports the file at activity.getDatabaseFilePath() to Google Drive as obdelia.data and
 * imports it back. Each transfer runs on an AsyncTask behind a non-cancelable progress dialog.
 * Account picking and authorization return through onActivityResult.
 */
public class DriveBackup {
	/**
	 * Raw AsyncTask whose single String argument picks the direction: an argument containing
	 * "save" exports, anything else (startTask passes the empty string) imports; the Boolean
	 * result decides in onPostExecute whether onSyncComplete fires.
	 */
	private final class SyncTask extends AsyncTask
	{
	    private ProgressDialog progressDialog;
	    /**
	     * Set by doSync before the transfer and read in onPostExecute, so only a successful import
	     * triggers onSyncComplete.
	     */
	    private boolean importing;

	    public SyncTask(final ActivityMain activity, final String message)
	    {
	    	this.importing = false;
	    	progressDialog = new ProgressDialog(activity);
	    	// Not cancelable, so the user cannot dismiss it while the transfer runs; onPostExecute
	    	// dismisses it.
	    	progressDialog.setCancelable(false);
	    	progressDialog.setMessage(message);
	    }	   
 
	    
	    
	    private Boolean doSync(final String... args)
        {
            Boolean result = true;
            try
            {
		         // Matches by substring, so "save" and any longer string containing it both
		         // export.
		         if (args[0].contains("save")) {
		        	 this.importing = false;
		        	 result = exportData();
		         }
		         else {
		        	 this.importing = true;
		        	 result = importData();
		         	}
            }
            catch (Exception e)
            {
                // Any other exception, such as a runtime error from the Drive client, is logged
                // and turned into a false result instead of leaving doInBackground.
                Log.e("tag", "error", e);
                result = false;
            }
            return result;
        }
		 
	
	    
	    private boolean exportData()
	    {
	           
	    try {
	              // The local database file is uploaded as it is, with a generic content type; its
	              // path comes from the activity.
	              java.io.File fileContent = new java.io.File( activity.getDatabaseFilePath());
	              FileContent mediaContent = new FileContent("application/x-content", fileContent);
	             
	              File body = new File();
	              body.setTitle("obdelia.data");
	              body.setMimeType("application/x-content");
            
	              List<File> result = new ArrayList<File>();	              
	              // Full-text search for non-trashed files mentioning the backup name; the loop
	              // follows nextPageToken until the server returns none or an empty one,
	              // collecting every page.
	              Drive.Files.List request = driveService.files().list()
	            		  	.setQ("fullText contains 'obdelia.data' and trashed = false");
	              do {
	            	  FileList files = request.execute();
	            	  result.addAll(files.getItems());
	            	  request.setPageToken(files.getNextPageToken());
	            	} while (request.getPageToken() != null && request.getPageToken().length() > 0);
	              
	              File dfile = null;
	              // The first match is overwritten in place, so repeated exports keep one Drive
	              // file; a new file is inserted only when the search found nothing.
	              if (result.size() > 0) {
	            	  dfile = driveService.files().update(
	            			 result.get(0).getId(), body, mediaContent).execute();
	              } else {
	            	  dfile = driveService.files().insert(body, mediaContent).execute();
	              }
	              
	              if (dfile != null) {
	            	  showToast(activity.getString(R.string.data_exported));
	              }
	              return true;
	              
	          } catch (UserRecoverableAuthIOException e) {
	            // Caught before IOException because it is a subclass of it; its intent opens the
	            // consent screen, and an OK result restarts the task through onActivityResult.
	            activity.startActivityForResult(e.getIntent(),
	            		REQUEST_AUTHORIZATION);
	          } catch (IOException e) {
	        	  // Other network or API failures show the message as a toast and give a false
	        	  // result.
	        	  showToast(e.getMessage());
	              e.printStackTrace();
	          }
	   
	           // Reached only after one of the exceptions above was caught.
	           return false;    
	  }    
	   
	 private boolean importData()
	    {
	           
	         try {
	            
	            List<File> result = new ArrayList<File>();
	           
	             // Same paged search as exportData, so both directions treat the first match as
	             // the backup.
	             Drive.Files.List request = driveService.files().list()
	            		 .setQ("fullText contains 'obdelia.data' and trashed = false");
	            do {
	                FileList files = request.execute();
	                result.addAll(files.getItems());
	                request.setPageToken(files.getNextPageToken());     
	             } while (request.getPageToken() != null && request.getPageToken().length() > 0);
	           
	            if (result.size() > 0) {
		            File file = driveService.files().get(result.get(0).getId()).execute();
		                try {
		                    // Opening the stream creates or replaces the local database file that
		                    // receives the download; a FileNotFoundException here is reported as
		                    // no data imported.
		                    OutputStream outputStream = new FileOutputStream(new java.io.File(activity.getDatabaseFilePath()));
		                   
		                    String id = file.getId();
		                    Log.i(logTag,"id pliku na dysku: "+id);
		                   
		                try {
		                    // Streams the file's content into the database file; the finally block
		                    // closes the stream on both success and failure.
		                    driveService.files().get(id).executeMediaAndDownloadTo(outputStream);
		                    } catch (IOException e) {
		                    	e.printStackTrace();
		                    	showToast(activity.getString(R.string.no_data_imported)+"  :  "+e.getMessage());
		                    	return false;
		                    } finally {
		                    	outputStream.close();
		                    }
		                    showToast(activity.getString(R.string.data_imported));
		                    return true;
		                }
		                catch (FileNotFoundException e) {
		                	showToast(activity.getString(R.string.no_data_imported));
		                    return false;
		                }
	            }
	            // Reached when the search found no match; the method then falls through to return
	            // false.
	            showToast(activity.getString(R.string.no_data_imported));
	            } catch (UserRecoverableAuthIOException e) {
	        		// Same consent path as in exportData.
	        		activity.startActivityForResult(e.getIntent(),
	                        REQUEST_AUTHORIZATION);
	        	} catch (IOException e) {
	                showToast(activity.getString(R.string.no_data_imported)+"  :  "+e.getMessage());
	                    e.printStackTrace();
	            }
	          
	        return false;
		 
		 }  	
	    
	    
	    @Override
	    protected final Object doInBackground(Object[] params)
	    {
	        // The raw AsyncTask hands the argument over in an Object[], not a String[].
	        return doSync((String) params[0]);
	    }
	    @Override
	    protected final void onPostExecute(Object result)
	    {
	        // doSync always returns a non-null Boolean, so the comparison below cannot fail on
	        // unboxing.
	        final Boolean bresult = (Boolean) result;
	        // The dialog is dismissed on every outcome, before the callback runs.
	        if (progressDialog.isShowing()) { 
	            progressDialog.dismiss();
	         }
	        if (bresult == true && this.importing == true)
	        {
	            callback.onSyncComplete();
	        }
	    }
	    @Override
	    protected final void onPreExecute()
	    {
	    	// Runs on the UI thread before doInBackground, so the dialog is up for the whole
	    	// transfer.
	    	progressDialog.show();
	    }
	}




private static String logTag = "l";
/**
 * Static, so a client built by one DriveBackup is used by any later SyncTask until it is rebuilt
 * for another account.
 */
private static Drive driveService;
/**
 * Request codes passed to startActivityForResult; onActivityResult switches on them and returns
 * false for any other code.
 */
private static final int REQUEST_ACCOUNT_PICKER = 58;
/**
 * Used only by chooseAccount, whose result records the account without starting a transfer.
 */
private static final int REQUEST_ACCOUNT_PICKER2 = 59;
private static final int REQUEST_AUTHORIZATION = 60;
private static final int REQUEST_GOOGLE_PLAY_SERVICES = 61;
/**
 * Last status from GooglePlayServicesUtil, where 0 means Play services are available.
 */
private int playServicesStatus = 0;
private GoogleAccountCredential credential;
/**
 * true makes startTask export and false makes it import; startExport sets it and
 * RetryClickListener clears it.
 */
boolean exporting = true;

/**
 * Remembered account; while it is non-null, startSync skips the picker.
 */
String accountName = null;

ActivityMain activity;
SyncCallback callback;


DriveBackup(ActivityMain activity, SyncCallback callback) {
	this.activity=activity;
	this.callback=callback;
	}



/**
 * The client works for the credential's selected account, so setSelectedAccountName is called
 * before this, as both callers do.
 */
private Drive buildDriveService(GoogleAccountCredential credential) {
    Log.i("Drive","Application name:"+activity.getString(R.string.app_name));
    // Transport chosen by SDK level
    return new Drive.Builder(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? new NetHttpTransport()
	                    : new ApacheHttpTransport(),
	            new JacksonFactory(),
	            credential)
            .setApplicationName(activity.getString(R.string.app_name))
            .build();
	}

/**
 * onAccountChosen gets the name from either picker, or the empty string when chooseAccount's
 * picker is cancelled; onSyncComplete fires only after a successful import.
 */
public  interface SyncCallback 
{
	void onSyncComplete();
	void onAccountChosen(String accountName);
}



/**
 * Posts to the UI thread because the transfer methods call it from doInBackground.
 */
public final void showToast(final String message) {
    activity.runOnUiThread(new Runnable() 
    {
    	@Override
        public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    	} 
     });
	}







/**
 * Returns true whenever the request code is one of this class's four, whatever the result code.
 */
public final boolean onActivityResult(final int requestCode, final int resultCode, final Intent data)
{
    switch (requestCode)
    {
        case REQUEST_ACCOUNT_PICKER:
        	
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null && data.getExtras() != null)
                {
                    // onAccountChosen hands the chosen account name back to the
                    // callback.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null)
                    {
                        // The credential made by startSync gets the account before the client is
                        // built from it, and the pending transfer then starts right away.
                        credential.setSelectedAccountName(accountName);
                        driveService = buildDriveService(credential);
                        callback.onAccountChosen(accountName);
                        this.accountName = accountName;
                        startTask();
                    }
                }
            }
            return true;
        case REQUEST_ACCOUNT_PICKER2:
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
            {
                final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null)
                {
                    callback.onAccountChosen(accountName);
                    this.accountName=accountName;
                }
                
            }
            // The local accountName is out of scope here, so a cancelled picker clears the field
            // and the next startSync shows the picker again.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                callback.onAccountChosen("");
                accountName=null;
            }
            
            return true;
        case REQUEST_AUTHORIZATION:
                // OK means access was granted, so the same transfer is retried; any other result
                // sends the user back to the account picker, which restarts it on success.
                if (resultCode == Activity.RESULT_OK)
                { 
                	startTask();
                }
                else activity.startActivityForResult(credential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            return true;
        case REQUEST_GOOGLE_PLAY_SERVICES:
        	// The error dialog from checkPlayServices returns here; the status is checked again
        	// and the sync starts only if Play services are now available.
        	this.playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable( activity);
            if (playServicesStatus==0)
            {
                    startSync();
            }
            return true;
        default:
            return false;
   }
 }

public final void chooseAccount() {
   // Creates a credential only when none exists yet; startSync replaces it with a new one anyway.
   if (credential==null) credential = GoogleAccountCredential.usingOAuth2(activity,Collections.singleton("https://www.googleapis.com/auth/drive"));
    activity.startActivityForResult(credential.newChooseAccountIntent(),REQUEST_ACCOUNT_PICKER2);
   }

public final void startExport(){
	exporting = true;
	
    // Without Play services this shows the error dialog, and the sync resumes through
    // REQUEST_GOOGLE_PLAY_SERVICES.
    if (checkPlayServices()==true) {
    	startSync();
    	}
}	

public final void startSync() { 
         
       // A new credential is made on each call, with no account selected, so the remembered
       // accountName has to be applied again.
       credential = GoogleAccountCredential.usingOAuth2(activity,
        Arrays.asList("https://www.googleapis.com/auth/drive"));
       if (this.accountName != null) {
    	   credential.setSelectedAccountName(this.accountName);
    	   driveService = buildDriveService(credential);
    	   startTask();
       }
       else activity.startActivityForResult(credential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER);
    }   

    private void startTask() {
        // The "save" argument makes doSync export; the empty string makes it import.
        if (exporting)  new SyncTask(activity,activity.getString(R.string.export_in_progress)).execute("save");
        else new SyncTask(activity,activity.getString(R.string.import_in_progress)).execute("");
    }

    /**
     * Returns true only for status 0; otherwise it shows the Play services error dialog, whose
     * result comes back as REQUEST_GOOGLE_PLAY_SERVICES.
     */
    final boolean checkPlayServices() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        this.playServicesStatus = status;
        if (status == 0)
        {
            return true;
        }
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
        		status, activity, REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
                return false;
	}



}
