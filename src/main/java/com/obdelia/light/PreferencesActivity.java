/*
 * Settings screen for display units and currency, for backing up and restoring the app's database
 * file on external storage, and for one car's refueling algorithm and tank capacity. The caller
 * passes the database path, the record count and optionally a parcelled car through intent extras,
 * and onCreate reads them before it wires up the preference widgets. Import and export each ask
 * for confirmation and check storage permissions; when permissions are missing they request them
 * with codes 1 and 2, which onRequestPermissionsResult maps back to the same copy. On leaving, the
 * activity sets result 1 after an import, or result 2 with the updated car when its algorithm or
 * tank settings differ from those it arrived with.
 */
package com.obdelia.light;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Locale;

/**
 * Listens to shared preference changes only between onResume and onPause, so the car fields and
 * list summaries follow the widgets only while the screen is visible.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Preference file names and keys are public and static so other classes can open the same
	 * files; savedOdometerKey is used in both the exported and the main file.
	 */
	public static String mainPreferencesName = "main_preferences";
	public static String exportedPreferencesName = "exported_preferences";
	public static String savedOdometerKey = "saved_odometer";
	/**
	 * Intent extra keys under which the caller passes the database file path and its record count
	 * to onCreate.
	 */
	public static String databasePathKey = "database_path";
	public static String databaseQuantityKey = "database_quantity";
	
	private ListPreference volumeListPreference, fuelEfficiencyListPreference, 
	millageListPreference, currencyListPreference;  // from res/layout/preferences.xml
	
	Preference importDataPreference;
	Preference exportDataPreference;
	Preference licenseInfoPreference;
	Preference privacyPolicyPreference;
	/**
	 * Enabled and retitled only when a car arrives in the extras, and disabled again after a
	 * successful import.
	 */
	PreferenceScreen algorithmScreen;
	CheckBoxPreference enableFuelCapacityPreference;
	RadioPreference chooseAlgorithmPreference;
	EditTextPreferenceVolume fuelCapacityPreference;
	
	Context context;
	
	/**
	 * Working copies of the car's settings, seeded from carItem in onCreate, refreshed on every
	 * preference change and compared with carItem in onBackPressed.
	 */
	Refueling.Algorithm selectedAlgorithm;
	float fuelCapacity;
	boolean enableFuelCapacity;
	
	/**
	 * Set as a side effect of each getBackupDirectory call, from the external storage mount state.
	 */
	boolean externalStorageReadable = false;
	boolean externalStorageWritable = false;
	/**
	 * One currency choice, whose label and value are the same "Country (symbol)" text in
	 * populateCurrencyList.
	 */
	final class CurrencyEntry implements Comparable
	{
		String label;
		String value;
		
		CurrencyEntry(CharSequence label, CharSequence value)
		{
			this.label = label.toString();
			this.value = value.toString();
		}

		/**
		 * Orders entries by label, ignoring case; the raw Comparable means a non-CurrencyEntry
		 * argument throws ClassCastException at the cast.
		 */
		@Override
		public int compareTo(Object another) 
		{
			CurrencyEntry other = (CurrencyEntry)another;
			
			return label.compareToIgnoreCase(other.label);
		}
	}
	String summaryText = "";
	String dataExportedText = "";
	String dataImportedText = "";
	/**
	 * Taken from the extras; a count of 0 makes export show a toast instead of its dialog, and
	 * makes import run without confirmation.
	 */
	int databaseQuantity = 0;
	String databasePath = "";
	
	/**
	 * Set by a successful import so onBackPressed returns result 1 and the caller refreshes its
	 * data.
	 */
	private boolean dataChanged = false;
	/**
	 * The car whose algorithm and tank settings this screen edits; null when none was passed or
	 * after an import.
	 */
	CarItem carItem = null;
	
	/**
	 * Copies all of in to out through 2048-byte buffers and returns the byte count, closing both
	 * streams even on failure and ignoring errors from close. For example, a 5000-byte input may
	 * be read as 2048 + 2048 + 904, giving 5000.
	 */
	private static int copyStream(InputStream in, OutputStream out) throws Exception, IOException 
	{
		byte[] data = new byte[2048];
		int count;
	    int filesize=0;

	    BufferedInputStream origin = new BufferedInputStream(in, 2048);
	    BufferedOutputStream dest = new BufferedOutputStream(out,2048);
	    // Flushing inside the try makes a write error propagate to the caller, while close errors
	    // in finally are swallowed.
	    try {
		        while ((count = origin.read(data, 0, 2048)) != -1) 
		        {
		        	dest.write(data, 0, count);
		        	filesize += count;
		        }
		        dest.flush();
	    } 
	    finally 
	    {
	        try {
	        	dest.close();
	        } catch (IOException ex) {
	                                  }
	        try {
	                origin.close();
	            } catch (IOException ex) {
	        }
		}	    
	    return filesize;
	}
	
	private AppCompatDelegate appCompatDelegate;

	/**
	 * Creates the delegate lazily on the first call, with a null callback, so an ActionBar can be
	 * used from this framework PreferenceActivity; onCreate calls it twice and both calls share
	 * one delegate.
	 */
	@SuppressWarnings("deprecation")
	private ActionBar getSupportActionBarCompat()
	{
		if (appCompatDelegate == null)
		{
	        appCompatDelegate = AppCompatDelegate.create(this, null);
		}
		return appCompatDelegate.getSupportActionBar();
	}

	 /**
	  * Overwrites the local SharedPreferences XML for fileName with the copy in the backup
	  * directory. The result is true whenever the local file exists, even when the backup
	  * directory is missing or the copy throws, because those failures are caught and ignored.
	  */
	 private boolean restoreSharedPreferencesFile(String fileName)
	 {
		 boolean retValue = false;
		 String backupDirectory = getBackupDirectory();
		 
		 // Shared preference files sit in a shared_prefs directory next to the app's files
		 // directory, hence the relative "../" step.
		 File file = new File(getFilesDir(), "../shared_prefs" + File.separator + fileName + ".xml");
		 if (file.exists())
		 {
			 retValue = true;
		 
	         try 
	         {
	        	 if (backupDirectory != null)
	        	 {
		             // The output stream opened inside is closed by copyStream, not by this
		             // try-with-resources.
		             try (InputStream inStream = new FileInputStream(new File(backupDirectory, fileName + ".xml")))
		             {
		             OutputStream outStream = new FileOutputStream(file);
		             copyStream(inStream, outStream);
		             }
	        	 }
	         } 
	         catch (Exception e) 
	         {
	         }
		 }
		 		 
		 return retValue;
	 }
	 
	 /**
	  * Returns the ObdeLia/backup path under external storage, with a trailing separator, creating
	  * the directory when it is absent. The result is null only when the directory neither exists
	  * nor can be made; the mount state read first only fills the two storage fields.
	  */
	 private String getBackupDirectory()
	 {
		 String retValue = null;		
		 
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String mState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(mState))
        {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } 
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mState)) 
        {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } 
        else 
        {
        // Something else is wrong. It may be one of many other states, but all we need
        // to know is we can neither read nor write
        	mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        
        // These fields keep the outcome of the most recent call.
        externalStorageReadable = mExternalStorageAvailable;
        externalStorageWritable = mExternalStorageWriteable;
		 
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ObdeLia"
		 			+ File.separator + "backup";
        File dirFile = new File(dirPath + File.separator);//it's directory so we append slash - File.separator
        boolean dirOK = dirFile.exists();
        
        if (dirOK == false)
        {
        	 dirOK = dirFile.mkdirs();//create directory
        }
        
        // For a storage root R, a successful call yields R/ObdeLia/backup/.
        if (dirOK) retValue = dirPath + File.separator;
		 
		 return retValue;
	 }
	 
	/**
	 * Builds the currency list from every installed locale that has a country, as "Country
	 * (symbol)" labels sorted case-insensitively, and installs them as both the entries and the
	 * values of currencyListPreference.
	 */
	private void populateCurrencyList()
	{
		// find all available locales
		Locale[] availableLocales = Locale.getAvailableLocales();

		ArrayList <String>listAdded = new ArrayList<String>();
		ArrayList<CurrencyEntry> listAD = new ArrayList<CurrencyEntry>();

		// add all country names to list
		for (Locale locale : availableLocales)
		{
			// Currency.getInstance needs a country, so language-only locales are skipped here, and
			// any locale it still rejects is skipped by the catch below.
			if (locale.getCountry().length() == 0) continue; // if no country is set skip
			try
			{
				Currency currency = Currency.getInstance(locale);
				// Several locales can share a country, for example two languages spoken in one
				// country, and they then produce the same label; only the first is kept, so no
				// duplicate rows appear.
				if (!listAdded.contains(locale.getDisplayCountry() + " ("+currency.getSymbol()+")"))
				{
					listAdded.add(locale.getDisplayCountry() + " ("+currency.getSymbol()+")");
					listAD.add ( new CurrencyEntry(locale.getDisplayCountry() + " ("+currency.getSymbol()+")", 
							locale.getDisplayCountry() + " ("+currency.getSymbol()+")"));
				}
			}
			catch (Exception exc)
			{
				continue; // Examine next
			}
		}
		// Sorting uses CurrencyEntry.compareTo, that is, case-insensitive label order.
		Collections.sort(listAD);

		// add the sorted entries to arrays used in list preference
		CharSequence[] entries = new CharSequence[listAD.size()];
		CharSequence[] entryValues = new CharSequence[listAD.size()];

		for (int i = 0; i < listAD.size(); i++)
		{
			if (listAD.get(i).label.length() == 0) continue; // if no country is set skip
			entries[i] = listAD.get(i).label;
			entryValues[i] = listAD.get(i).value;
		}

		// Associate arrays to list-preference
		currencyListPreference.setEntries(entries);
		// Because entries and values are identical, the stored preference value is the displayed
		// label itself.
		currencyListPreference.setEntryValues(entryValues);
	}
	
	private void updateSummaries()
	{
		// The unit lists show their stored value as summary, while the currency list shows its
		// entry text.
		volumeListPreference.setSummary(volumeListPreference.getValue());
		fuelEfficiencyListPreference.setSummary(fuelEfficiencyListPreference.getValue());
		millageListPreference.setSummary(millageListPreference.getValue());
		// getEntry maps the stored value back to its label, so a stored value that is no longer in
		// the list gives a null summary.
		currencyListPreference.setSummary(currencyListPreference.getEntry());
	}
	
	/**
	 * Replaces the database file at databasePath, which comes from the caller's extras, with the
	 * backup copy. Returns false when there is no backup directory or no backup file, or the copy
	 * fails.
	 */
	final boolean importDataFile()
	{
		String stationDbFilePath = databasePath;//sent through extras
		String srcDir = getBackupDirectory();
		boolean retValue = false;
		
		if (srcDir == null)
		{
			Toast.makeText(context, context.getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
			return retValue;
		}

		// The same fixed file name is written by exportDataFile, so an import reads back the last
		// export.
		File srcFile = new File(srcDir, "stacje_paliw");
	    if (!srcFile.exists()) 
	    {
	    	Toast.makeText(context, getString(R.string.no_data_to_import), Toast.LENGTH_SHORT).show();
	        return retValue;
	    }
		
        try (InputStream inStream = new FileInputStream(srcFile))
        {
   	        // Closed by copyStream once the copy ends.
   	        OutputStream outStream = new FileOutputStream(new File(stationDbFilePath));
   	        copyStream(inStream, outStream);
        } 
        catch (Exception e) 
        {
        	Toast.makeText(context, getString(R.string.no_data_imported), Toast.LENGTH_SHORT).show();
        	return retValue;
        }
        
        // Besides marking the data as changed, a successful import disables the algorithm screen
        // and drops carItem, so onBackPressed returns no car settings afterwards.
        dataChanged = true;
        Toast.makeText(context, dataImportedText, Toast.LENGTH_SHORT).show();
        algorithmScreen.setTitle(R.string.algorithm_screen_name);
        algorithmScreen.setEnabled(false);
        carItem = null;
        
        return true;
	}
	
	/**
	 * Copies the database at databasePath into the backup directory, creating the target file if
	 * needed. Returns false when no backup directory is available or the copy fails.
	 */
	final boolean exportDataFile()
	{
		String stationDbFilePath = databasePath;//sent through extras
		String dstDir = getBackupDirectory();
		boolean retValue = true;
		
		if (dstDir == null)
		{
			Toast.makeText(context, context.getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();
			retValue = false;
			return retValue;
		}
		
		// Same fixed backup name that importDataFile reads.
		File dstFile = new File(dstDir, "stacje_paliw");
		if (!dstFile.exists()) 
		{
		    try 
		    {
				// A failure here is ignored; the copy below creates or truncates the file anyway
				// and reports its own failure through the toast.
				dstFile.createNewFile();
			} 
		    catch (IOException e) 
			{
			}
	    }
		
        // The output stream opened inside is closed by copyStream.
        try (InputStream inStream = new FileInputStream(new File(stationDbFilePath)))
        {
   	        OutputStream outStream = new FileOutputStream(dstFile);
   	        copyStream(inStream, outStream);
        } 
        catch (Exception e) 
        {
        	Toast.makeText(context, getString(R.string.no_data_exported), Toast.LENGTH_SHORT).show();
        	return false;
        }
        
        Toast.makeText(context, dataExportedText, Toast.LENGTH_SHORT).show();
		
		return retValue;
	}
	
	/**
	 * Copies the backed-up exported preferences over the local file, then moves its saved odometer
	 * into the main preferences. It does nothing when restoreSharedPreferencesFile reports no
	 * local file.
	 */
	final void restoreSavedOdometer()
	{
		if (restoreSharedPreferencesFile(exportedPreferencesName) == false)return;
		
		SharedPreferences restPrefs = getSharedPreferences(exportedPreferencesName, MODE_PRIVATE);
		// A missing key reads as 0. Values outside 0 to 10,000,000 are reset to 0: -5 becomes 0,
		// 12,000,000 becomes 0, and 54,321.5 is kept.
		Float restoredOdometer = restPrefs.getFloat(savedOdometerKey, 0);
		//register OK odometer value
		if ((restoredOdometer < 0) || (restoredOdometer > 10000000.0f))restoredOdometer = 0.0f;
		SharedPreferences prefs = getSharedPreferences(mainPreferencesName, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat(savedOdometerKey, restoredOdometer);
		// commit writes synchronously, so the value is on disk before the import click handler
		// returns.
		edit.commit();
	}
	
	/**
	 * True only when both the read and the write external storage permissions are granted.
	 */
	final boolean hasStoragePermissions()
	{
		return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Returning false from any of these click listeners leaves the click unhandled, so default
	 * preference handling still runs.
	 */
	Preference.OnPreferenceClickListener licenseInfoClickListener = new Preference.OnPreferenceClickListener() 
	{            
	    public boolean onPreferenceClick(Preference preference) 
	    {
	    	Intent intent = new Intent(PreferencesActivity.this, LicenseInfo.class);
	    	startActivity(intent);
	        return false;
	    }
	};	
	
	Preference.OnPreferenceClickListener privacyPolicyClickListener = new Preference.OnPreferenceClickListener() 
	{            
	    public boolean onPreferenceClick(Preference preference) 
	    {
	    	try 
	    	{
	    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy_policy"));
				PreferencesActivity.this.startActivity(i);
			} catch (ActivityNotFoundException e) 
			{
				 // install some webbrowser
				Toast.makeText(PreferencesActivity.this, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
				// ActivityNotFoundException means no installed app handles ACTION_VIEW for the
				// link; the user gets a toast and the screen stays open.
				e.printStackTrace();
			}
	    	
	        return false;
	    }
	};
	
	Preference.OnPreferenceClickListener exportClickListener = new Preference.OnPreferenceClickListener() 
	{  	            
	    public boolean onPreferenceClick(Preference preference) 
	    {	    	
	    	// Export is offered only when the caller reported at least one record.
	    	if (databaseQuantity > 0)
	    	{
		    	final PreferencesActivity activity = PreferencesActivity.this;
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setTitle(R.string.app_name)
		    	  .setMessage(R.string.data_export_dialog)
		    	  .setIcon(R.drawable.ic_laucherstacjeb) 
		    	  .setCancelable(true)
		    	  .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() 
		    	  {
		             public void onClick(DialogInterface dialog, int id) 
		             { 
		            	 // Without permissions the copy is not run here; request code 1 makes
		            	 // onRequestPermissionsResult export once the user grants them.
		            	 if (activity.hasStoragePermissions())
		            	 {
		            		 activity.exportDataFile();
		            	 }
		            	 else
		            	 {
		            		//Request permissions from user
		            		 ActivityCompat.requestPermissions(activity,
		     			            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
		     			            1);
		            	 }
		            	 dialog.cancel();
		             }
		          })
		    	  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		          {           
		             public void onClick(DialogInterface dialog, int id) 
		             {            
		            	dialog.cancel();
		             }
		          });
		    	builder.create().show();
	    	}
	    	else
	    	{
	    		Toast.makeText(context, context.getString(R.string.database_is_empty), Toast.LENGTH_SHORT).show();
	    	}
	        return false;
	    }
	};
	
	Preference.OnPreferenceClickListener importClickListener = new Preference.OnPreferenceClickListener() 
	{            
		public boolean onPreferenceClick(Preference preference) 
	    {
			
	    	// A non-empty database is overwritten only after confirmation; request code 2 sends an
	    	// import through onRequestPermissionsResult after a permission grant.
	    	if (databaseQuantity > 0)
	    	{
		    	final PreferencesActivity activity = PreferencesActivity.this;
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setTitle(R.string.app_name)
		    	  .setMessage(R.string.data_import_dialog)
		    	  .setIconAttribute(android.R.attr.alertDialogIcon) 
		    	  .setCancelable(true)
		    	  .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() 
		    	  {
		             public void onClick(DialogInterface dialog, int id) 
		             { 
		            	 if (activity.hasStoragePermissions())
		            	 {
			            	 // The odometer restore runs only when the database copy succeeded.
			            	 if (activity.importDataFile()) 
			            	 {
			            		activity.restoreSavedOdometer();//in case of import data file also restore the odometer value
			            	 }
		            	 }
		            	 else
		            	 {
		            		//Request permissions from user
		            		 ActivityCompat.requestPermissions(activity,
		     			            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
		     			            2);
		            	 }
		            	 

		            	 dialog.cancel();
		             }
		          })
		    	  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		          {           
		             public void onClick(DialogInterface dialog, int id) 
		             {            
		            	dialog.cancel();
		             }
		          });
		    	builder.create().show();
	    	}
	    	else
	    	{
            	// With an empty database no confirmation or permission check happens, and a failed
            	// copy shows a toast.
            	if (importDataFile()) 
            	{
            		restoreSavedOdometer();//in case of import data file also restore the odometer value
            	}
	    	}
	    	
	        return false;
	    }
	};
	
	Preference.OnPreferenceClickListener unusedClickListener = new Preference.OnPreferenceClickListener() 
	{            
	    public boolean onPreferenceClick(Preference preference) 
	    {	
	    	return false;
	    }
	};

	Preference.OnPreferenceClickListener unusedClickListenerTwo = new Preference.OnPreferenceClickListener() 
	{            
		public boolean onPreferenceClick(Preference preference) 
	    {	
	    	return false;
	    }
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
        switch (requestCode) 
        {
            case 1: 
            {
                // Only the first result, the read permission, is checked before the copy is run.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
                	exportDataFile();
                }               
                return;
            }            
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
                	if (importDataFile()) restoreSavedOdometer();
                }               
                return;
            }
        }
		
	}

	@Override
	public void onBackPressed() 
	{
		// Result 1 marks an import; result 2 carries the edited car and replaces 1 when both
		// apply.
		boolean needUpdate = false;
		
		if (dataChanged)
		{
			setResult(1);//some data changed and must be refreshed by the caller
		}
		if (carItem != null)//if we change some car data
		{
			selectedAlgorithm = RadioPreference.getSelectedAlgorithm();
			fuelCapacity = fuelCapacityPreference.capacityValue;
			
			// Compares the working copies with the values the car arrived with; enableFuelCapacity
			// is updated only by onSharedPreferenceChanged and onCreate.
			if ((selectedAlgorithm != carItem.getAlgorithm()) ||
				(fuelCapacity != carItem.getTankCapacity()) ||
				(enableFuelCapacity != carItem.isTankCapacityEnabled()))//if any of the options has changed
			{
				needUpdate = true;
			}
		}
		
		if (needUpdate)
		{
			carItem.setAlgorithm(selectedAlgorithm);
			carItem.setTankCapacity(fuelCapacity);
			carItem.setTankCapacityEnabled(enableFuelCapacity);
			
			Intent intent = new Intent();
			intent.putExtra("car_item_key", carItem);
			// The caller reads the changed car back under car_item_key.
			setResult(2, intent);
			finish();
		}
		super.onBackPressed();
	}
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The extras are read before super.onCreate; any refueling_activity key means the database
		// is in use by the caller, so import is disabled below.
		boolean incomeFromMainActivity = true;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			incomeFromMainActivity = !extras.containsKey("refueling_activity");
			if (extras.containsKey("car_item_key"))
			{
				carItem = (CarItem) extras.getParcelable("car_item_key");
			}
		}
		super.onCreate(savedInstanceState);
		// A missing path extra leaves databasePath null, and a missing count leaves it 0.
		if (extras != null)//first get the vital data from caller : database path etc
		{
			databaseQuantity =extras.getInt(databaseQuantityKey);
			databasePath =extras.getString(databasePathKey);
		}
		
		context = this;
		
		// Each text gets two trailing spaces before it is shown in toasts.
		summaryText = getString(R.string.summary_text) + "  ";
		dataExportedText = getString(R.string.data_exported) + "  ";
		dataImportedText = getString(R.string.data_imported) + "  ";


		// from res/layout
		addPreferencesFromResource(R.layout.preferences);

		// get reference from preference
		volumeListPreference = (ListPreference) getPreferenceScreen().findPreference("volumeList");
		// The casts assume res/layout/preferences.xml declares these keys with matching preference
		// classes; any mismatch throws ClassCastException here.
		fuelEfficiencyListPreference = (ListPreference) getPreferenceScreen().findPreference("fuelefficiencyList");
		millageListPreference = (ListPreference) getPreferenceScreen().findPreference("millageList");
		currencyListPreference = (ListPreference) getPreferenceScreen().findPreference("currencyList");
		
		chooseAlgorithmPreference = (RadioPreference) getPreferenceScreen().findPreference("choose_algoritm");
		fuelCapacityPreference = (EditTextPreferenceVolume) getPreferenceScreen().findPreference("fuelCapacity");
		algorithmScreen = (PreferenceScreen) findPreference("RefuelAlgoritm");
		enableFuelCapacityPreference = (CheckBoxPreference) findPreference("enableFuelCapacity");
		importDataPreference = findPreference("importData");
		if (incomeFromMainActivity == true)
		{
			importDataPreference.setOnPreferenceClickListener(importClickListener);
		}
		else
		{
			importDataPreference.setEnabled(false);
			importDataPreference.setSummary(getString(R.string.database_inuse));
		}
		exportDataPreference = findPreference("exportData");
		exportDataPreference.setOnPreferenceClickListener(exportClickListener);
		// Calling it here also creates the backup directory and shows its path as the export
		// summary, for example "(R/ObdeLia/backup/)".
		String dirStr = getBackupDirectory();
		if (dirStr != null)
		{
			exportDataPreference.setSummary("(" + dirStr + ")");
		}
		licenseInfoPreference = findPreference("license_info");
		privacyPolicyPreference = findPreference("privacy_policy");
		licenseInfoPreference.setOnPreferenceClickListener(licenseInfoClickListener);
		privacyPolicyPreference.setOnPreferenceClickListener(privacyPolicyClickListener);
		
		populateCurrencyList();
		updateSummaries();

		// Enables the Up arrow, which onMenuItemSelected routes to onBackPressed.
		getSupportActionBarCompat().setDisplayHomeAsUpEnabled(true);
		getSupportActionBarCompat().setHomeButtonEnabled(true);
		
		if (carItem != null)
		{
			algorithmScreen.setEnabled(true);
			// Appends the car name, so a title "T" becomes "T (name)".
			String algorithmScreenTitle = algorithmScreen.getTitle().toString();
			algorithmScreenTitle = algorithmScreenTitle + " (" + carItem.getDisplayName() + ")";
			algorithmScreen.setTitle(algorithmScreenTitle);
			selectedAlgorithm = carItem.getAlgorithm();
			fuelCapacity = carItem.getTankCapacity();
			enableFuelCapacity = carItem.isTankCapacityEnabled();
		
			// RadioPreference keeps its choice in a static field, which must be set here before
			// its view is built.
			RadioPreference.setSelectedAlgorithm(selectedAlgorithm);
			fuelCapacityPreference.capacityValue = fuelCapacity;
			enableFuelCapacityPreference.setChecked(enableFuelCapacity);		
		}

	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		// The Up button behaves like Back, so the same results are set.
		if (item.getItemId() == android.R.id.home) 
		{
			this.onBackPressed();
		} 
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	protected void onPause() 
	{
		// Unregistered here so preference changes made while paused do not reach this activity.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	

	@Override
	protected void onResume() 
	{
		// Summaries are refreshed on resume because values may have changed while the listener was
		// off.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		updateSummaries();
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// valueUpdater.update is called before capacityValue is read.
		fuelCapacityPreference.valueUpdater.update();
		
		selectedAlgorithm = RadioPreference.getSelectedAlgorithm();
		fuelCapacity = fuelCapacityPreference.capacityValue;
		enableFuelCapacity = enableFuelCapacityPreference.isChecked();
		updateSummaries();
	}

}
