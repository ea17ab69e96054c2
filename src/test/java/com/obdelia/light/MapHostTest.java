/*
 * Robolectric tests for the map screen. Two tests feed it refuelings, either as rows in the main
 * activity's database reached through the map menu item or as an intent extra. They then count the
 * markers and lines on the GoogleMap, read the distance and cost fields of the dialog a marker tap
 * opens, and apply the distance and star filters from the menu. The helpers act on whichever
 * dialog was shown last, so each one must follow the action that opens that dialog. A third test
 * checks distanceMeters against known distances.
 */
package com.obdelia.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.obdelia.light.model.RefuelingItem;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapHostTest {

    private static final double LAT = 52.0, LON = 21.0;

    /**
     * The dialog is taken as the latest one shown, so the menu item must open a list dialog. Its
     * entry at index is then clicked, with index also passed as the row id.
     */
    private static void pick(int menuId, MapHost map, int index) {
        shadowOf(map).clickMenuItem(menuId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Uses the default locale with exactly two fraction digits, so the expected texts carry the
     * same separators the test runs with; 0.934 gives "0.93" in an English locale.
     */
    private static String money(double value) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    @Test
    public void mapShowsStationsCostsAndFilters() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission and seeding the GPS provider's last known fix gives the screen a
        // position at LAT, LON. The second test leaves both out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // About 1 km, 8 km and 33 km north, rated 5, 4 and 2 stars.
        double[] offsets = {0.01, 0.07, 0.3};
        float[] ratings = {5, 4, 2};
        // The rows differ only in date, rating and latitude. The dates set the station order and
        // the latitude offsets set their distances from the car.
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("date", "2024-01-0" + (i + 1) + " 08:00:00");
            v.put("volumes", 30);
            v.put("distance", 500);
            v.put("prize", 6);
            v.put("rating", ratings[i]);
            v.put("gps_latitude", LAT + offsets[i]);
            v.put("gps_longitude", LON);
            v.put("refuel_type", 10);
            main.getDatabase().insertRow(main.getCurrentCar().getFuelTableName(), v);
        }
        main.refreshAfterChange();
        // The 7 stored here is the factor 7 in the cost expected below.
        app.getSharedPreferences(SummaryFragment.prefsName, Context.MODE_PRIVATE).edit()
                .putFloat(SummaryFragment.fuelEfficiencyKey, 7f).commit();

        shadowOf(main).clickMenuItem(R.id.menu_map);
        Intent intent = Delivered.copy(shadowOf(main).getNextStartedActivity());
        MapHost map = Robolectric.buildActivity(MapHost.class, intent).setup().get();
        GoogleMap googleMap = map.getGoogleMap();
        // Four markers are the car and three stations, and there is one line per station.
        assertEquals(4, googleMap.getMarkers().size());
        assertEquals(3, googleMap.getPolylines().size());

        // The car marker comes first, then the stations newest first: the nearest is the last.
        googleMap.performMarkerClick(googleMap.getMarkers().get(3));
        // 0.01 degrees of latitude is about 1.112 km, so the expected cost is 1.112 / 100 * 6 * 7
        // * 2, about 0.93.
        double km = MapHost.distanceMeters(LAT + 0.01, LON, LAT, LON) / 1000;
        UnitPreferences units = new UnitPreferences(map);
        assertEquals(money(units.convertDistance(km)) + units.distanceUnit, text(R.id.psc_distance));
        assertEquals(money(km / 100 * 6 * 7 * 2) + units.currencySymbol, text(R.id.psc_estimated_costs));

        // drawing a station's marker again, as after setIndicated, replaces its marker and line
        StationMarker station = new StationMarker(map, map, main.getRefuelings().get(0), null, units);
        station.drawMarker();
        station.setIndicated();
        station.drawMarker();
        // The counts rise by one each, from 4 to 5 and from 3 to 4, although drawMarker ran twice.
        assertEquals(5, googleMap.getMarkers().size());
        assertEquals(4, googleMap.getPolylines().size());
        // Removing it puts the map back to the original four markers before the filters are
        // counted.
        station.removeMarker();

        pick(R.id.menu_map_distance, map, 2); // up to 10 km or 6 mi
        // Only the 33 km station is hidden, leaving the car and two stations.
        assertEquals(3, googleMap.getMarkers().size());
        pick(R.id.menu_map_stars, map, 1); // 5 stars
        // The filters stack: only the car and the 1 km station, the one rated 5, remain.
        assertEquals(2, googleMap.getMarkers().size());
    }

    @Test
    public void withoutLocationNoCarNoDistanceAndNoDistanceFilter() {
        ArrayList<RefuelingItem> items = new ArrayList<>();
        // The second item has 0.0, 0.0 coordinates and gets no marker. With no position there is
        // no car marker and no line, so only one marker is counted.
        items.add(new RefuelingItem(1L, 500f, 30f, "2024-01-01 08:00:00", 6f, 3f, "", LAT + 0.3, LON, 10));
        items.add(new RefuelingItem(2L, 500f, 30f, "2024-01-02 08:00:00", 6f, 3f, "", 0.0, 0.0, 10));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapHost.class)
                .putParcelableArrayListExtra("refuel_items", items);
        MapHost map = Robolectric.buildActivity(MapHost.class, intent).setup().get();
        GoogleMap googleMap = map.getGoogleMap();
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals(0, googleMap.getPolylines().size());

        googleMap.performMarkerClick(googleMap.getMarkers().get(0));
        assertEquals("-", text(R.id.psc_distance));
        assertEquals(map.getString(R.string.psc_estimated_costs_no_position), text(R.id.psc_estimated_costs));

        // The one station, about 33 km away, stays shown because without a position no distance
        // limit is applied.
        pick(R.id.menu_map_distance, map, 1);
        assertEquals(1, googleMap.getMarkers().size());
    }

    @Test
    public void distanceMetersIsTheGreatCircleDistance() {
        // One degree along a meridian is 6371 km * π / 180, about 111195 m, so the test expects a
        // sphere of that radius within 1 m.
        assertEquals(111195, MapHost.distanceMeters(0, 0, 1, 0), 1);
        // Paris to London.
        assertEquals(343500, MapHost.distanceMeters(48.8566, 2.3522, 51.5074, -0.1278), 1000);
    }
}
