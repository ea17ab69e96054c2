/*
 * Exercises CarDatabase directly, along with Refueling's arithmetic and UnitPreferences'
 * conversions, without any activity. Each test opens a new database. Helpers count rows and close
 * cursors, and car looks a car up by its alias. The tests cover the default car and its table,
 * per-car tables, updates and removals, cursor closing, tables created on demand, consumption by
 * algorithm, and unit conversions after a preference change.
 */
package com.obdelia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private CarDatabase db;

    @Before
    public void open() {
        // Opened afresh before every test, so each test starts from the default car alone.
        db = new CarDatabase(RuntimeEnvironment.getApplication()).open();
    }

    private static ContentValues refuel(String date, double volume) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("volumes", volume);
        return v;
    }

    /**
     * Closes the cursor after counting, so callers can pass a query straight in.
     */
    private int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private CarItem car(String alias) {
        Cursor c = db.queryCars();
        // Walks every row. Once the alias matches, the other columns are read by position, so they
        // rely on the column order that queryCars returns.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (alias.equals(c.getString(c.getColumnIndexOrThrow("car_alias_name")))) {
                CarItem item = new CarItem(c.getLong(0), c.getString(1), c.getString(3), c.getString(2),
                        Refueling.Algorithm.fromValue(c.getInt(4)), c.getFloat(5), c.getFloat(6),
                        c.getFloat(7), c.getInt(8), c.getString(9), c.getString(10));
                c.close();
                return item;
            }
        }
        c.close();
        // Null when no car has that alias, which the removal test checks.
        return null;
    }

    @Test
    public void freshDatabaseHasDefaultCarAndRefuelingsComeNewestFirst() {
        assertEquals(1, count(db.queryCars()));
        assertEquals(0, count(db.queryFuel("moj_samochod")));
        db.insertRow("moj_samochod", refuel("2024-01-01 08:00:00", 30));
        // Inserted second but dated a month later, so it must be the first row of queryFuel.
        long newer = db.insertRow("moj_samochod", refuel("2024-02-01 08:00:00", 40));
        Cursor c = db.queryFuel("moj_samochod");
        c.moveToFirst();
        assertEquals(newer, c.getLong(c.getColumnIndexOrThrow("_id")));
        assertEquals(40f, c.getFloat(c.getColumnIndexOrThrow("volumes")), 0f);
        c.close();
        assertTrue(db.deleteFuelRecord("moj_samochod", newer));
        assertEquals(1, count(db.queryFuel("moj_samochod")));
    }

    @Test
    public void carsGetTheirOwnTablesAndTheLastRemovalBringsBackTheDefaultCar() {
        CarItem template = new CarItem(RuntimeEnvironment.getApplication());
        template.setDisplayName("Van");
        db.addCar(template);
        CarItem van = car("Van");
        // The Van's rows go to its own table, and the default car's table stays empty.
        db.insertRow(van.getFuelTableName(), refuel("2024-01-01 08:00:00", 30));
        assertEquals(1, count(db.queryFuel(van.getFuelTableName())));
        assertEquals(0, count(db.queryFuel("moj_samochod")));

        van.setDisplayName("Truck");
        van.setAlgorithm(Refueling.Algorithm.reserve);
        // Renaming changes the alias that the car helper finds, so the lookup after this uses
        // "Truck".
        assertTrue(db.updateCar(van));
        assertEquals(Refueling.Algorithm.reserve, car("Truck").getAlgorithm());

        assertTrue(db.deleteCar(car("Truck")));
        assertNull(car("Truck"));
        // The default car is found by its localized name, and removing it as the last car still
        // leaves one car.
        assertTrue(db.deleteCar(car(RuntimeEnvironment.getApplication().getString(R.string.default_car_name))));
        assertEquals(1, count(db.queryCars()));
    }

    @Test
    public void listingTheCarsLeavesNoCursorOpen() {
        // Clears earlier records, so only leaks from this query count.
        ShadowCloseGuard.reset();
        db.queryCars().close();
        assertTrue(ShadowCloseGuard.getErrors().isEmpty());
    }

    @Test
    public void queryOnAMissingTableCreatesIt() {
        // Querying a table that does not exist gives an empty cursor, and the insert that follows
        // succeeds with a positive row id.
        assertEquals(0, count(db.queryStatistics("stats_missing")));
        ContentValues cost = new ContentValues();
        cost.put("statistic_cost", 12.5);
        assertTrue(db.insertRow("stats_missing", cost) > 0);
    }

    @Test
    public void refuelingConsumptionByAlgorithm() {
        Date d = new Date();
        Refueling reserve = new Refueling(Refueling.Algorithm.reserve, 0f, 35f, 500f, 200f, 5f, 3f, 4, d, d);
        assertEquals(7.0f, reserve.consumption, 1e-4);
        assertEquals(50f, reserve.costPerUnit, 1e-4);
        assertEquals(38f, reserve.fuelAmount, 1e-4);
        // With the full algorithm and 0 as the integer argument, costPerUnit is 0.
        Refueling full = new Refueling(Refueling.Algorithm.full, 0f, 40f, 500f, 200f, 5f, 3f, 0, d, d);
        assertEquals(7.6f, full.consumption, 1e-4);
        assertEquals(0f, full.costPerUnit, 0f);
        // With every float after the volume at 0, consumption must be exactly 0; a NaN or infinite
        // result would fail this assertion.
        assertEquals(0f, new Refueling(Refueling.Algorithm.full, 0f, 40f, 0f, 0f, 0f, 0f, 1, d, d).consumption, 0f);
    }

    @Test
    public void unitChangesApplyAfterReload() {
        UnitPreferences units = new UnitPreferences(RuntimeEnvironment.getApplication());
        // Default units leave litres unchanged: 10 stays 10.
        assertEquals(10.0, units.toVolumeUnit(10.0), 1e-9);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("volumeList", "gal us").putString("millageList", "mi")
                .putString("fuelefficiencyList", "MPG US").commit();
        // Called after each commit so that units reads the new preference values.
        units.reload();
        assertEquals("gal", units.volumeUnit);
        // 10 litres is about 2.6417 US gallons, and toLitres turns that back into 10 for both
        // double and float input.
        assertEquals(2.6417, units.toVolumeUnit(10f), 1e-3);
        assertEquals(10.0, units.toLitres(2.6417205), 1e-6);
        assertEquals(10f, units.toLitres(2.6417205f), 1e-4);
        // 160.93 km is 100 miles, and 10 per 100 km shows as about 23.52 MPG US.
        assertEquals(100.0, units.convertDistance(160.93), 1e-6);
        assertEquals(23.5221, units.toDisplayConsumption(10.0), 1e-3);
        assertFalse(units.pricePerDistance.endsWith("km"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fuelefficiencyList", "GP10K US").commit();
        units.reload();
        assertEquals("GP10K", units.consumptionUnit);
        // Converting 10 to the display unit and back gives 10 again within 0.001.
        assertEquals(10f, units.toStandardConsumption((float) units.toDisplayConsumption(10.0)), 1e-3);
    }
}
