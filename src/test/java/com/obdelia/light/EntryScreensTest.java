/*
 * Drives the refueling and cost entry screens end to end under Robolectric. ActivityMain is
 * started, and a button or list row makes it request an entry screen. open() builds that screen
 * from a parcelled copy of the requested intent, the test fills it in and saves or removes, and
 * back() hands the screen's result code to ActivityMain before the main lists and stored items are
 * checked. The main and started fields carry state from open() to back(), so each back() must
 * follow the open() of the same screen. The remaining tests build ActivityRefueling over a row
 * inserted by refueling() to check derived fields, input filtering, state restoring and refuel
 * type codes.
 */
package com.obdelia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdelia.light.model.RefuelingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    /**
     * Set by startMain() and read by open(), back() and tab(), so startMain() must run before any
     * of them.
     */
    private ActivityMain main;
    /**
     * The request that open() last took off the queue; back() replies to this same intent, so each
     * open() must be matched by its back() before the next open().
     */
    private IntentForResult started;

    /**
     * Runs every task queued on the main looper, so posted work such as list refreshes and dialog
     * shows is done before the next assertion reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startMain() {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // posted loading finish.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
    }

    /** Opens the screen that ActivityMain was just asked to start, as Android does. */
    private <T extends Activity> T open(Class<T> type, int requestCode) {
        // Taking the request removes it from the shadow's queue, so the next call sees the next
        // request. The code check ties the screen to what opened it: 55 for refuelings and 57 for
        // costs in these tests.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The screen gets a parcelled copy rather than the starter's intent, so extras such as the
        // car arrive as new objects, as they do on a device.
        T screen = Robolectric.buildActivity(type, Delivered.copy(started.intent)).setup().get();
        idle();
        return screen;
    }

    /** The screen has finished: its result goes back to ActivityMain. */
    private void back(Activity screen) {
        // The screen must already have called finish() on its own after save or remove, so a
        // refused save stops the test here.
        assertTrue(screen.isFinishing());
        // Only the result code goes back, with null data, so ActivityMain has to take the change
        // from its own store rather than from a returned intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, here the confirm dialog that a remove
     * shows, then runs what the click posted.
     */
    private static void clickYes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Shows the tab at this position; returns its list, if it has one. */
    private RecyclerView tab(int position) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
        // Stays null when no visible page holds a recycler_view, so getAdapter() is only called on
        // positions that have a list.
        RecyclerView list = null;
        // The pages are the child fragments of the first top-level fragment. isResumed() alone
        // does not pick the selected page, so the user-visible hint is checked as well.
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments())
            if (page.isResumed() && page.getUserVisibleHint() && page.getView() != null)
                list = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        return list;
    }

    @Test
    public void refuelingIsAddedEditedAndRemovedFromMain() {
        startMain();
        main.findViewById(R.id.id_fillup).performClick();
        ActivityRefueling screen = open(ActivityRefueling.class, 55);
        // The permission is granted before the GPS switch is turned on, so the switch's handling
        // finds it already held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((SwitchCompat) screen.findViewById(R.id.switch_gps_postion)).setChecked(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(21.0);
        // This simulated fix is where the saved latitude of 52.25 comes from.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // save() types 1000 on the odometer, a price of 1.5 and a volume of 40.
        save(screen, "1000");
        back(screen);

        assertEquals(1, main.getRefuelings().size());
        RefuelingItem saved = main.getRefuelings().get(0);
        // The locale here is the US one: gallons and miles, stored as litres and kilometres.
        assertEquals(40 / 0.26417205f, saved.getVolume(), 1e-2);
        assertEquals(52.25, saved.getLatitude(), 1e-6);
        assertEquals(1609f, main.getCurrentCar().getInitialMileage(), 1); // stored as whole km
        // Tab 2's list shows one row for the one stored entry.
        assertEquals(1, tab(2).getAdapter().getItemCount());
        tab(0);
        assertEquals(main.getString(R.string.summary_head_one_refueling), text(main, R.id.summary_head_info));
        // The first row of tab 4, the refueling list, opens the same screen for editing, again
        // under request code 55.
        tab(4).getChildAt(0).performClick();

        screen = open(ActivityRefueling.class, 55);
        // The stored litres come back as the 40 that was typed, so loading converts them back to
        // the shown unit.
        assertEquals("40", text(screen, R.id.edit_fuel_volume));
        type(screen, R.id.edit_fuel_volume, "30");
        shadowOf(screen).clickMenuItem(R.id.refueling_save);
        back(screen);
        // The 30 typed on edit is stored through the same conversion as the 40 typed at creation.
        assertEquals(30 / 0.26417205f, main.getRefuelings().get(0).getVolume(), 1e-2);

        tab(4).getChildAt(0).performClick();
        screen = open(ActivityRefueling.class, 55);
        // Remove only asks for confirmation; clickYes() confirms, and only then does the screen
        // finish.
        shadowOf(screen).clickMenuItem(R.id.refueling_remove);
        clickYes();
        back(screen);
        // Both the activity's in-memory list and tab 2's list are empty once the result comes
        // back.
        assertTrue(main.getRefuelings().isEmpty());
        assertEquals(0, tab(2).getAdapter().getItemCount());
    }

    @Test
    public void costIsAddedEditedAndRemovedFromMain() {
        startMain();
        // The expenses button starts the cost screen under request code 57.
        main.findViewById(R.id.id_expanses).performClick();
        ActivityCost screen = open(ActivityCost.class, 57);
        type(screen, R.id.edit_costs, "120");
        type(screen, R.id.costs_info, "Oil change");
        ((Spinner) screen.findViewById(R.id.costs_types)).setSelection(2);
        shadowOf(screen).clickMenuItem(R.id.cost_save);
        back(screen);

        assertEquals(1, main.getCosts().size());
        assertEquals(120f, main.getCosts().get(0).getAmount(), 1e-3);
        assertEquals(2, main.getCosts().get(0).getCostType());
        assertEquals(1, tab(2).getAdapter().getItemCount());
        // Tab 5 lists costs, and its first row reopens the saved cost.
        tab(5).getChildAt(0).performClick();

        screen = open(ActivityCost.class, 57);
        // The title typed at creation is shown again, so the screen opened the stored entry.
        assertEquals("Oil change", text(screen, R.id.costs_info));
        type(screen, R.id.edit_costs, "80");
        shadowOf(screen).clickMenuItem(R.id.cost_save);
        back(screen);
        assertEquals(80f, main.getCosts().get(0).getAmount(), 1e-3);

        tab(5).getChildAt(0).performClick();
        screen = open(ActivityCost.class, 57);
        shadowOf(screen).clickMenuItem(R.id.cost_remove);
        clickYes();
        back(screen);
        assertTrue(main.getCosts().isEmpty());
    }

    @Test
    public void anEmptyPriceIsRefusedAndNothingStored() {
        startMain();
        main.findViewById(R.id.id_fillup).performClick();
        ActivityRefueling screen = open(ActivityRefueling.class, 55);
        // Unlike save(), no price is typed, and the save is answered with a DateSaveRequestDialog
        // instead of finishing the screen.
        type(screen, R.id.edit_distance, "1000");
        type(screen, R.id.edit_fuel_volume, "40");
        shadowOf(screen).clickMenuItem(R.id.refueling_save);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DateSaveRequestDialog);
        assertFalse(screen.isFinishing());
        // The table queried through main.refuelingFromWidget has no rows, so nothing was written
        // before the dialog appeared.
        assertEquals(0, main.getDatabase().queryFuel(main.refuelingFromWidget).getCount());
    }

    /** Fills in a new refueling and saves it. */
    private static void save(ActivityRefueling screen, String odometer) {
        type(screen, R.id.edit_distance, odometer);
        type(screen, R.id.edit_petrol_prize, "1.5");
        type(screen, R.id.edit_fuel_volume, "40");
        shadowOf(screen).clickMenuItem(R.id.refueling_save);
        idle();
    }

    @Test
    public void eachNewRefuelingStartsFromTheCarAsStored() {
        startMain();
        // The readings rise by 500 and then 600. Each new screen must show the previous reading,
        // which can only come from the car as stored after the last save.
        String[] readings = {"10000", "10500", "11100"};
        for (int i = 0; i < readings.length; i++) {
            main.findViewById(R.id.id_fillup).performClick();
            ActivityRefueling screen = open(ActivityRefueling.class, 55);
            if (i == 0) {
                // Only the first refueling shows the first-refueling dialog; there the full
                // algorithm is chosen and confirmed.
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(R.id.algoritm_full_button).performClick();
                dialog.findViewById(R.id.first_refueling_ok_button).performClick();
            } else {
                assertEquals(readings[i - 1], text(screen, R.id.edit_distance));
            }
            screen.distanceForm.typeSpinner.setSelection(0); // a full tank
            screen.date = new Date(screen.date.getTime() + i * 86400000L); // a day apart, as picked
            save(screen, readings[i]);
            back(screen);
        }
        // Every stored entry, the first included, carries code 11.
        for (RefuelingItem item : main.getRefuelings()) {
            assertEquals(11, item.getRefuelType());
        }
    }

    @Test
    public void widgetOpensTheEntryScreenForTheCarAsStored() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Creates a widget instance with its layout inflated, so its image can be clicked as it
        // would be on a home screen.
        int id = shadowOf(manager).createWidget(RefuelWidget.class, R.layout.refuel_widget);
        for (String reading : new String[] {"20000", "20600"}) {
            shadowOf(manager).getViewFor(id).findViewById(R.id.refuel_widget_small_image).performClick();
            // The widget starts the screen from the application, so the request is read from the
            // application's shadow rather than an activity's.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ActivityRefueling.class.getName(), opened.getComponent().getClassName());
            ActivityRefueling screen = Robolectric.buildActivity(ActivityRefueling.class, Delivered.copy(opened)).setup().get();
            idle();
            // The screen opened from the widget works on the table moj_samochod.
            assertEquals("moj_samochod", screen.fuelTableName);
            // On the second pass the odometer field shows 20000, the reading saved on the first
            // pass.
            if (reading.equals("20600")) {
                assertEquals("20000", text(screen, R.id.edit_distance));
            }
            save(screen, reading);
            // Nothing started this screen for a result, so there is no back(); finishing is
            // checked directly.
            assertTrue(screen.isFinishing());
            // onUpdate rebuilds the widget's views before the next click.
            new RefuelWidget().onUpdate(context, manager, new int[] {id});
        }
    }

    /**
     * JUnit makes a new instance for each test, so this counter starts at 0 in every test and
     * gives each inserted row its own day.
     */
    private int stored = 0;

    /** A new refueling of a car at 1000 km after one stored refueling of the given type. */
    private ActivityController<ActivityRefueling> refueling(Refueling.Algorithm algorithm, int lastType) {
        Context context = RuntimeEnvironment.getApplication();
        // The car's table name, its algorithm and its initial mileage of 1000 travel as an intent
        // extra, while the row goes straight into moj_samochod.
        CarItem car = new CarItem(context);
        car.setFuelTableName("moj_samochod");
        car.setAlgorithm(algorithm);
        car.setInitialMileage(1000);
        CarDatabase database = new CarDatabase(context).open();
        ContentValues row = new ContentValues();
        // The first call in a test writes 2024-01-10, the next 2024-01-11, and so on.
        row.put("date", "2024-01-1" + stored++ + " 10:00:00");
        row.put("refuel_type", lastType);
        row.put("distance", 0f);
        row.put("volumes", 40f);
        row.put("prize", 5f);
        database.insertRow("moj_samochod", row);
        database.close();
        Intent intent = new Intent(context, ActivityRefueling.class).putExtra("current_car_key", car);
        // The screen is built from the raw intent, without Delivered.copy(), unlike open().
        ActivityController<ActivityRefueling> controller =
                Robolectric.buildActivity(ActivityRefueling.class, intent).setup();
        idle();
        // The controller is returned rather than the activity, so callers can recreate the screen
        // or save its state.
        return controller;
    }

    @Test
    public void losingFocusDerivesTheMissingValue() {
        ActivityRefueling s = refueling(Refueling.Algorithm.full, 0).get();
        s.prizeEdit.setText("5");
        s.costEdit.setText("100");
        s.volumeEdit.setText("");
        // Calling the listener with false acts as the field losing focus. A price of 5 and a cost
        // of 100 with an empty volume give 100 / 5 = 20.
        s.prizeEdit.getOnFocusChangeListener().onFocusChange(s.prizeEdit, false);
        assertEquals(20f, s.volumeEdit.value, 1e-4);

        s.volumeEdit.setText("25");
        // With price 5 set and volume changed to 25, leaving the volume field gives a cost of 25 ×
        // 5 = 125.
        s.volumeEdit.getOnFocusChangeListener().onFocusChange(s.volumeEdit, false);
        assertEquals(125f, s.costEdit.value, 1e-3);

        s.prizeEdit.setText("");
        s.costEdit.setText("150");
        // With the price emptied, a cost of 150 over a volume of 25 gives 150 / 25 = 6.
        s.costEdit.getOnFocusChangeListener().onFocusChange(s.costEdit, false);
        assertEquals(6f, s.prizeEdit.value, 1e-4);
    }

    @Test
    public void aCommaCountryFieldRefusesAPastedSecondSeparator() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as the decimal separator. The old default is restored in
        // finally, so later tests in the same JVM see it again.
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityRefueling s = refueling(Refueling.Algorithm.full, 0).get();
            s.prizeEdit.setText("1,5");
            // An append that would bring a second comma is refused as a whole, so the text stays
            // "1,5".
            s.prizeEdit.getText().append("2,3");
            assertEquals("1,5", s.prizeEdit.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void entryScreensKeepUnsavedEditsAndOpenAMissingEntryAsNew() {
        Context context = RuntimeEnvironment.getApplication();
        CarDatabase database = new CarDatabase(context).open();
        ContentValues row = new ContentValues();
        row.put("date", "2024-01-01 10:00:00");
        row.put("statistic_cost", 120f);
        // insertRow returns the new row id, which is passed as current_item so the cost screen
        // opens that entry.
        long id = database.insertRow("statistics_table", row);
        database.close();
        Intent intent = new Intent(context, ActivityCost.class)
                .putExtra("current_car_key", new CarItem(context)).putExtra("current_item", id);
        ActivityController<ActivityCost> cost = Robolectric.buildActivity(ActivityCost.class, Delivered.copy(intent)).setup();
        // The rating is changed without being saved. recreate() runs the save and restore of
        // instance state, and the rating must survive it.
        cost.get().ratingSpinner.setRatingValue(2f);
        cost.recreate();
        assertEquals(2f, cost.get().ratingSpinner.adapter.rating, 0);

        CarItem car = new CarItem(context);
        car.setFuelTableName("moj_samochod");
        intent = new Intent(context, ActivityRefueling.class).putExtra("current_car_key", car)
                .putExtra("current_item", 999L);
        ActivityRefueling refueling = Robolectric.buildActivity(ActivityRefueling.class, Delivered.copy(intent)).setup().get();
        assertEquals(ActivityRefueling.UserMode.NewUser, refueling.mode);
    }

    @Test
    public void distanceFieldHoldsTheReadingOrTheTrip() {
        ActivityRefueling s = refueling(Refueling.Algorithm.full, 0).get();
        RefuelDistanceController form = s.distanceForm;
        // A reading of 1250 against the car's initial 1000 gives a trip of 250.
        type(s, R.id.edit_distance, "1250");
        assertEquals(250f, form.computeDistance(), 1e-3);

        // Spinner position 1 switches the field to trip entry, and the field is rewritten from
        // 1250 to 250.
        form.odometerSpinner.setSelection(1);
        idle();
        assertEquals("250", text(s, R.id.edit_distance));
        type(s, R.id.edit_distance, "300");
        assertEquals(300f, form.computeDistance(), 1e-3);
        // A trip of 300 sets the total reading to 1000 + 300 = 1300.
        assertEquals(1300f, form.totalDistance, 1e-3);

        form.odometerSpinner.setSelection(0);
        idle();
        // Switching back to reading entry shows 1300. A reading of 900, below the 1000 start,
        // gives -1 and shows a warning dialog.
        assertEquals("1300", text(s, R.id.edit_distance));
        type(s, R.id.edit_distance, "900");
        assertEquals(-1f, form.computeDistance(), 1e-3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refuelTypeCodeFollowsAlgorithmAndSelector() {
        // By the last stored type (0, 11), the algorithm (reserve, full) and the selector position.
        int[] lastTypes = {0, 11};
        // The table is indexed as codes[last][algorithm value][position]. For example, after a
        // stored 11, position 1 under the algorithm of value 1 gives code 1.
        int[][][] codes = {{{0, 1}, {10, 0}}, {{10, 11}, {11, 1}}};
        for (int last = 0; last < 2; last++)
            for (Refueling.Algorithm algorithm : Refueling.Algorithm.values()) {
                // Each call inserts another row into moj_samochod and builds another screen, with
                // row dates kept apart by the counter.
                ActivityController<ActivityRefueling> controller = refueling(algorithm, lastTypes[last]);
                for (int position = 0; position < 2; position++) {
                    controller.get().distanceForm.typeSpinner.setSelection(position);
                    Bundle state = new Bundle();
                    // saveInstanceState writes the screen's current entry under current_item,
                    // which reveals its type code without saving anything to the database.
                    controller.saveInstanceState(state);
                    RefuelingItem item = state.getParcelable("current_item");
                    assertEquals(codes[last][algorithm.getValue()][position], item.getRefuelType());
                }
            }
    }
}
