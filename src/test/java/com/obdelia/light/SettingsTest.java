/*
 * Robolectric tests of the settings screen and of what it reaches: units, car settings, file and
 * account backups, and the licence, policy and rate prompt. Most tests start the main activity,
 * open PreferencesActivity from its menu and work the preferences and dialogs there. They then go
 * back, so the screen's result code and intent reach the main activity, whose refuelings and car
 * show the effect. The @Before step fixes metric units and runs AsyncTask work inline, and idle()
 * after each action lets posted work finish before assertions. The rate prompt tests seed the
 * summary preferences and call RatePrompt directly.
 */
package com.obdelia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityMain main;
    private IntentForResult started;

    @Before
    public void metricUnits() {
        // Every test starts in litres, kilometres and l/100km; the volume test's "40.00 l" relies
        // on this.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("currencyList", "Canada ($)")
                .putString("millageList", "km").putString("volumeList", "l")
                .putString("fuelefficiencyList", "l/100km").commit();
        // AsyncTask bodies run at once on the calling thread, so background work is done when the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startMain() {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
    }

    private void addRefueling(float volume) {
        ContentValues row = new ContentValues();
        row.put("date", "2024-01-01 10:00:00");
        row.put("distance", 500f);
        row.put("volumes", volume);
        // Only date, distance and volume are set, in the table named by refuelingFromWidget.
        // refreshAfterChange then lets getRefuelings see the row.
        main.getDatabase().insertRow(main.refuelingFromWidget, row);
        main.refreshAfterChange();
    }

    private PreferencesActivity openSettings() {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The request is kept so that back() can hand the result to the main activity under its
        // intent.
        started = shadowOf(main).getNextStartedActivityForResult();
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, Delivered.copy(started.intent)).setup().get();
        idle();
        return screen;
    }

    private void back(PreferencesActivity screen) {
        screen.onBackPressed();
        // Gives the main activity the code and data the screen set on leaving, as onActivityResult
        // would receive them.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void click(PreferencesActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        // Calls the preference's click listener directly instead of clicking a list row, so the
        // key must have a listener set.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String volumeShown() {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        idle();
        // The pager's pages are child fragments of the first top-level fragment. Only the resumed,
        // visible page with a view is read, so neighbouring pages are skipped; if none qualifies
        // the result is null.
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments())
            if (page.isResumed() && page.getUserVisibleHint() && page.getView() != null) {
                RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
                // Reads the first row of the list, which is the only refueling these tests add.
                return ((TextView) list.getChildAt(0).findViewById(R.id.refueling_volume)).getText().toString().trim() + " "
                        + ((TextView) list.getChildAt(0).findViewById(R.id.volume_unit)).getText();
            }
        return null;
    }

    @Test
    public void volumeUnitChangesTheLists() {
        startMain();
        addRefueling(40f);
        assertEquals("40.00 l", volumeShown());
        PreferencesActivity screen = openSettings();
        ((ListPreference) screen.findPreference("volumeList")).setValue("gal us");
        back(screen);
        // 40 l divided by 3.78541 l per US gallon is 10.567, shown as "10.57 gal".
        assertEquals("10.57 gal", volumeShown());
    }

    @Test
    public void carSettingsAreStored() {
        startMain();
        PreferencesActivity screen = openSettings();
        // The car settings title ends with the current car's display name in brackets.
        assertTrue(screen.findPreference("RefuelAlgoritm").getTitle().toString()
                .endsWith("(" + main.getCurrentCar().getDisplayName() + ")"));
        ((ViewGroup) screen.findPreference("choose_algoritm").getView(null, new LinearLayout(screen)))
                .findViewById(R.id.algoritm_reserve_button).performClick();
        ((EditTextPreferenceVolume) screen.findPreference("fuelCapacity")).onClick();
        ReserveCapacityDialog dialog = (ReserveCapacityDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editpreference_dialog_id)).setText("55");
        dialog.findViewById(R.id.ok_button).performClick();
        back(screen);
        // Car changes come back with result code 2, and the car then has the reserve algorithm and
        // a 55 capacity.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals(Refueling.Algorithm.reserve, main.getCurrentCar().getAlgorithm());
        assertEquals(55f, main.getCurrentCar().getTankCapacity(), 1e-3);
    }

    @Test
    public void exportThenImportBringsTheDataBack() {
        startMain();
        addRefueling(40f);
        PreferencesActivity screen = openSettings();
        click(screen, "exportData");
        clickYes();
        // Export asks for storage permission with request code 1 before writing. Granting it and
        // replaying the callback with a granted result lets the export go on.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        back(screen);
        // The second row comes after the export, so the backup holds one row of 40 and import
        // brings the count from 2 back to 1.
        addRefueling(25f);
        assertEquals(2, main.getRefuelings().size());

        screen = openSettings();
        click(screen, "importData");
        clickYes();
        back(screen);
        // A finished import ends the screen with result code 1.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(1, main.getRefuelings().size());
        assertEquals(40f, main.getRefuelings().get(0).getVolume(), 1e-3);
    }

    @Test
    public void emptyDatabaseExportsNothingAndMissingBackupImportsNothing() {
        startMain();
        PreferencesActivity screen = openSettings();
        // With no refuelings, export shows database_is_empty, and with no backup, import shows
        // no_data_to_import. Neither step opens a confirmation, and the result stays canceled.
        click(screen, "exportData");
        assertEquals(app.getString(R.string.database_is_empty), ShadowToast.getTextOfLatestToast());
        click(screen, "importData");
        assertEquals(app.getString(R.string.no_data_to_import), ShadowToast.getTextOfLatestToast());
        back(screen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void failedBackupCopiesAreNotReportedAsDone() {
        startMain();
        addRefueling(40f);
        // A folder where the backup file belongs can be neither written nor read as the backup.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ObdeLia/backup/stacje_paliw").mkdirs());
        PreferencesActivity screen = openSettings();
        // The permissions are granted up front, so export and import both run straight after the
        // confirmation.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, "exportData");
        clickYes();
        // Both copies fail, so the toasts report no data, the result stays canceled and the one
        // row is kept.
        assertEquals(app.getString(R.string.no_data_exported), ShadowToast.getTextOfLatestToast());
        click(screen, "importData");
        clickYes();
        assertEquals(app.getString(R.string.no_data_imported), ShadowToast.getTextOfLatestToast());
        back(screen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(1, main.getRefuelings().size());
    }

    @Test
    public void fuelCapacityOutOfRangeIsStoredAsTheDefaultText() {
        // A stored capacity of 5000 is replaced with "40" when the main activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fuelCapacity", "5000").commit();
        startMain();
        assertEquals("40", PreferenceManager.getDefaultSharedPreferences(app).getString("fuelCapacity", null));
    }

    @Test
    public void licenceAndPrivacyPolicyOpen() {
        startMain();
        PreferencesActivity screen = openSettings();
        click(screen, "license_info");
        Intent licence = shadowOf(screen).getNextStartedActivity();
        LicenseInfo info = Robolectric.buildActivity(LicenseInfo.class, Delivered.copy(licence)).setup().get();
        // The licence page shows the Apache License text, while the privacy policy is opened as an
        // ACTION_VIEW intent.
        assertTrue(((TextView) info.findViewById(R.id.license_text)).getText().toString().contains("Apache License"));
        click(screen, "privacy_policy");
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void driveExportThenImportBringsTheDataBack() {
        startMain();
        addRefueling(40f);
        shadowOf(main).clickMenuItem(R.id.menu_drive_export);
        started = shadowOf(main).getNextStartedActivityForResult();
        // The account choice is requested with code 58, and the name it returns is stored under
        // DRIVE_ACCOUNT_KEY.
        assertEquals(58, started.requestCode);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));
        idle();
        assertEquals("driver@example.com", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(ActivityMain.DRIVE_ACCOUNT_KEY, ""));
        // The row added after the export is gone after the import, which leaves the single 40 l
        // row.
        addRefueling(25f);

        shadowOf(main).clickMenuItem(R.id.menu_drive_import);
        clickYes();
        assertEquals(1, main.getRefuelings().size());
        assertEquals(40f, main.getRefuelings().get(0).getVolume(), 1e-3);

        // The backup's details are listed but its content can't be fetched, as when the download breaks.
        for (File stored : new File(app.getFilesDir(), "drive/driver@example.com").listFiles())
            if (!stored.getName().endsWith(".properties")) assertTrue(stored.delete());
        shadowOf(main).clickMenuItem(R.id.menu_drive_import);
        clickYes();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.no_data_imported)));
    }

    private SharedPreferences rating() {
        return app.getSharedPreferences(SummaryFragment.prefsName, 0);
    }

    @Test
    public void ratePromptShowsOnTheFourthStartUntilNoThanks() {
        // launch_count 3 makes this start the fourth, and date_firstlaunch 1 lies long before now.
        // The five statistics_table rows are inserted through a separately opened database, closed
        // before the start.
        rating().edit().putLong("launch_count", 3).putLong("date_firstlaunch", 1L).putLong("not_today", 1L).commit();
        CarDatabase database = new CarDatabase(app).open();
        for (int i = 0; i < 5; i++) {
            ContentValues row = new ContentValues();
            row.put("date", "2024-01-01 10:00:00");
            database.insertRow("statistics_table", row);
        }
        database.close();
        startMain();
        Dialog prompt = ShadowDialog.getLatestDialog();
        LinearLayout buttons = (LinearLayout) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        // Child 3 of the button row is the no-thanks choice, and clicking it closes the prompt.
        buttons.getChildAt(3).performClick();
        assertFalse(prompt.isShowing());
        // Resetting not_today leaves only the no-thanks choice to hold back the direct call. The
        // count of one shown dialog proves that call showed nothing.
        rating().edit().putLong("not_today", 1L).commit();
        RatePrompt.showRatingPrompt(main, 5);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptWaitsForTwoDaysANetworkAndMoreThanFourExpenses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rating().edit().putLong("not_today", 1L).commit();
        // These four calls come before the first-launch date is moved back, and none of them opens
        // a dialog.
        for (int i = 0; i < 4; i++) RatePrompt.showRatingPrompt(activity, 5);
        // 3 * 86400000 ms is three days, past the two-day wait.
        rating().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 86400000L).commit();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored after the call made while
        // offline.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        RatePrompt.showRatingPrompt(activity, 5);
        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back, a count of 4 still shows nothing, while 5 on the next call opens
        // the prompt.
        RatePrompt.showRatingPrompt(activity, 4);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        RatePrompt.showRatingPrompt(activity, 5);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // No store app on this device: the rate button still closes the prompt for good.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((LinearLayout) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertFalse(prompt.isShowing());
        // Child 1 is the rate button. Even when the store can't be opened, it sets dontshowagain
        // and closes the prompt.
        assertTrue(rating().getBoolean("dontshowagain", false));
    }
}
