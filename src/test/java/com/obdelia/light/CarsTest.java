/*
 * Drives the car screens end to end under Robolectric. It opens ActivityMain and walks through
 * CarManagerActivity and EditCarActivity by taking each started intent and building the next
 * activity from it. Results are handed back by hand. Refuelings are inserted straight into the
 * current car's table and followed by refreshAfterChange. The tests check three things: switching
 * cars switches the refueling table, a changed algorithm changes the summary's consumption, and
 * removing every car leaves the default car.
 */
package com.obdelia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    /**
     * setup() runs the activity through create, start and resume, so its menu and fragments are
     * ready.
     */
    private static ActivityMain startMain() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent that the last startActivityForResult call recorded, and builds the
        // target activity from Delivered.copy of it.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, Delivered.copy(intent)).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void back(Activity to, Activity from) {
        // Idling the main looper first lets posted work, such as the finish after a click, run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(from.isFinishing());
        // from's own intent identifies the request, so the result reaches the handler for the
        // request that started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
    }

    private static CarManagerActivity openCars(ActivityMain main) {
        shadowOf(main).clickMenuItem(R.id.menu_cars);
        return next(main, CarManagerActivity.class);
    }

    private static EditCarActivity editCar(CarManagerActivity manager, int position) {
        // The list must lay out its rows before findViewHolderForAdapterPosition can return a
        // holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.car_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(manager, EditCarActivity.class);
    }

    private static void refuel(ActivityMain main, int type) {
        ContentValues v = new ContentValues();
        // The day is the refuel count plus one. With 2 refuelings the date is 2024-01-03, so each
        // new row is dated after the earlier ones.
        v.put("date", "2024-01-0" + (main.getRefuelCount() + 1) + " 08:00:00");
        // 30 volume over 500 distance is 6 per 100, the figure that
        // editedAlgorithmDrivesTheSummary expects under the full algorithm.
        v.put("volumes", 30);
        v.put("distance", 500);
        v.put("refuel_type", type);
        main.getDatabase().insertRow(main.getCurrentCar().getFuelTableName(), v);
        main.refreshAfterChange();
    }

    @Test
    public void addSwitchAndRefuelKeepsTheFirstCarsEntries() {
        ActivityMain main = startMain();
        refuel(main, 10);
        // Name of the first car's refueling table, compared after each switch.
        String firstTable = main.refuelingFromWidget;

        CarManagerActivity manager = openCars(main);
        manager.findViewById(R.id.car_add_button).performClick();
        EditCarActivity edit = next(manager, EditCarActivity.class);
        ((EditText) edit.findViewById(R.id.edit_car_name)).setText("Van");
        // Selecting the new car makes it current, so main shows an empty table of its own.
        edit.findViewById(R.id.edit_car_select).performClick();
        back(manager, edit);
        back(main, manager);

        assertEquals("Van", main.getCurrentCar().getDisplayName());
        assertNotEquals(firstTable, main.refuelingFromWidget);
        assertEquals(0, main.getRefuelCount());
        refuel(main, 10);
        refuel(main, 10);
        assertEquals(2, main.getRefuelCount());

        manager = openCars(main);
        // Position 0 is the first car, whose single refueling must come back.
        edit = editCar(manager, 0);
        edit.findViewById(R.id.edit_car_select).performClick();
        back(manager, edit);
        back(main, manager);
        assertEquals(firstTable, main.refuelingFromWidget);
        assertEquals(1, main.getRefuelCount());
    }

    @Test
    public void editedAlgorithmDrivesTheSummary() {
        ActivityMain main = startMain();
        assertEquals(Refueling.Algorithm.reserve, main.getFuelMode());
        // Type 11 rows under the reserve algorithm give a consumption other than 6.
        for (int i = 0; i < 3; i++) refuel(main, 11);
        assertNotEquals(6f, main.getSummaryFragment().getConsumption(), 0.01f);

        CarManagerActivity manager = openCars(main);
        EditCarActivity edit = editCar(manager, 0);
        CarEditAlgoritm algorithm = (CarEditAlgoritm) edit.findViewById(R.id.edit_car_algoritm);
        algorithm.layout.performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.algoritm_full_button)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.first_refueling_ok_button).performClick();
        edit.findViewById(R.id.edit_car_save).performClick();
        back(manager, edit);
        // The manager stays open after the edit returns, so it is finished here for back, which
        // checks isFinishing.
        manager.finish();
        back(main, manager);

        assertEquals(Refueling.Algorithm.full, main.getFuelMode());
        assertEquals(6f, main.getSummaryFragment().getConsumption(), 0.01f);
    }

    @Test
    public void removingACarAndTheLastCarBringsBackTheDefaultCar() {
        CarDatabase db = new CarDatabase(RuntimeEnvironment.getApplication()).open();
        db.queryCars().close();
        CarItem van = new CarItem(RuntimeEnvironment.getApplication());
        van.setDisplayName("Van");
        db.addCar(van);
        // The stored current car key makes main open on Van, as the next assertion checks.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("current_car_key", 7).commit();
        ActivityMain main = startMain();
        assertEquals("Van", main.getCurrentCar().getDisplayName());

        for (int left = 2; left > 0; left--) {
            CarManagerActivity manager = openCars(main);
            // left 2 removes the row at position 1, and then left 1 removes the row at position 0,
            // the last car, whose dialog uses the last-car text.
            EditCarActivity edit = editCar(manager, left - 1);
            edit.findViewById(R.id.edit_car_remove).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(edit.getString(left > 1 ? R.string.edit_car_remove_text
                    : R.string.edit_car_remove_last_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            back(manager, edit);
            // One car is still listed after each removal: the first leaves one car, and removing
            // the last brings a default car back.
            assertEquals(1, manager.cars.size());
            manager.finish();
            back(main, manager);
        }
        // The restored car uses the default table name, and that table is empty again.
        assertEquals("moj_samochod", main.refuelingFromWidget);
        assertEquals(0, main.getRefuelCount());
    }
}
