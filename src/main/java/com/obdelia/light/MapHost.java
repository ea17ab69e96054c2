/*
 * Shows the current car's refuelings as markers on a map, filtered by a distance and a star rating
 * the user picks. onCreate reads the refuelings from the intent and starts GPS updates when
 * location permission is granted. It then either feeds the last known fix to onLocationChanged or
 * draws the stations at once. Every location update and every filter choice ends in showStations,
 * which drops all StationMarkers and rebuilds them from refuelings, distanceIndex, starIndex and
 * currentLocation. A marker tap is matched against the stations list to open that station's
 * details.
 */
package com.obdelia.light;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obdelia.light.model.RefuelingItem;

import java.util.ArrayList;

/**
 * The map of the current car's refuelings: a StationMarker for each refueling with a position, a
 * CarMarker at the current location, the station's costs on a marker tap, and filters by
 * distance and rating. ActivityMain hands the refuelings over as the "refuel_items" extra.
 */
public class MapHost extends AppCompatActivity implements GoogleMap.OnMarkerClickListener,
        LocationListener, DistanceFilterDialog.DistanceSelectionListener,
        StarFilterDialog.StarSelectionListener {

    /**
     * Mean Earth radius used by distanceMeters, so distances come out in metres.
     */
    private static final double EARTH_RADIUS_METERS = 6371000.0;
    /** The limits of DistanceFilterDialog's choices 1 to 5, in kilometres or in miles. */
    private static final int[] FILTER_KM = {0, 5, 10, 25, 50, 100};
    /**
     * Index 0 in both tables means no distance filter, because showStations applies a limit only
     * when distanceIndex is above 0.
     */
    private static final int[] FILTER_MI = {0, 3, 6, 15, 30, 60};

    /** Null until a location is known. */
    LatLng currentLocation;
    private GoogleMap googleMap;
    private CarMarker carMarker;
    private ArrayList<RefuelingItem> refuelings;
    /**
     * The markers now on the map. showStations removes and clears them before drawing new ones,
     * and onMarkerClick searches them.
     */
    private final ArrayList<StationMarker> stations = new ArrayList<>();
    private UnitPreferences preferences;
    private Geocoder geocoder;
    private LocationManager locationManager;
    /**
     * Index into FILTER_KM or FILTER_MI; 0 lets every distance pass.
     */
    private int distanceIndex = 0;
    /**
     * Star filter choice from 0 to 5; 0 keeps every rating.
     */
    private int starIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refuelings = getIntent().getParcelableArrayListExtra("refuel_items");
        preferences = new UnitPreferences(this);
        geocoder = new Geocoder(this);
        googleMap = new GoogleMap();
        // Every marker tap on this map comes to onMarkerClick.
        googleMap.setOnMarkerClickListener(this);

        // Stays null when permission is missing or GPS has no last fix, and then the stations are
        // drawn without a distance limit.
        Location last = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Updates come at most every 10 seconds and after 100 metres of movement, and each one
            // goes to onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 100, this);
            last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (last != null) {
            // onLocationChanged does the drawing here, so showStations runs only once on this
            // path.
            onLocationChanged(last);
        } else {
            // Without a location the distance filter is skipped, so every refueling with a
            // position that passes the star filter is drawn.
            showStations();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            // Without this the location manager keeps calling the destroyed activity.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_host, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_map_distance:
                // The current index is passed so the dialog opens on the active choice; the answer
                // comes back through onDistanceSelected.
                new DistanceFilterDialog(this, distanceIndex, preferences, this).showDialog(distanceIndex);
                return true;
            case R.id.menu_map_stars:
                new StarFilterDialog(this, starIndex, this).showDialog(starIndex);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDistanceSelected(int distanceIndex) {
        this.distanceIndex = distanceIndex;
        showStations();
    }

    @Override
    public void onStarSelected(int starIndex) {
        this.starIndex = starIndex;
        showStations();
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // The first fix creates and shows the car marker; later fixes only move it.
        if (carMarker == null) {
            carMarker = new CarMarker(this, googleMap, currentLocation);
            carMarker.show();
        } else {
            carMarker.setPosition(currentLocation);
            carMarker.refresh();
        }
        showStations();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (StationMarker station : stations) {
            // Markers are compared by identity, so only markers drawn by the current
            // StationMarkers match.
            if (station.getMarker() == marker) {
                station.showDetails();
                return true;
            }
        }
        // False leaves the tap to the map's default handling, which is the case for the car
        // marker.
        return false;
    }

    /**
     * Redraws a marker for each refueling with a position that passes the filters: star choice i
     * (1 = five stars ... 5 = one star) keeps ratings of 6 - i or more, distance choice i keeps
     * stations within its limit of the current location (no limit while that is unknown).
     */
    private void showStations() {
        // The old markers must go first, or each redraw would stack new markers on the ones
        // already shown.
        for (StationMarker station : stations) {
            station.removeMarker();
        }
        stations.clear();
        // The limit is in metres. In km, choice 2 gives 10 × 1000 = 10000. In miles, FILTER_MI
        // gives miles, which are converted to km and then to metres.
        double limit = "km".equals(preferences.distanceUnit) ? FILTER_KM[distanceIndex] * 1000.0
                : UnitPreferences.milesToKm(FILTER_MI[distanceIndex]) * 1000.0;
        for (RefuelingItem item : refuelings) {
            // A latitude or longitude of exactly 0 counts as no stored position. With starIndex 2,
            // a rating below 4 is skipped.
            if (item.getLatitude() == 0 || item.getLongitude() == 0
                    || starIndex > 0 && item.getRating() < 6 - starIndex
                    || distanceIndex > 0 && currentLocation != null && distanceMeters(item.getLatitude(),
                    item.getLongitude(), currentLocation.latitude, currentLocation.longitude) > limit) {
                continue;
            }
            StationMarker station = new StationMarker(this, this, item, geocoder, preferences);
            station.drawMarker();
            stations.add(station);
        }
    }

    GoogleMap getGoogleMap() {
        return googleMap;
    }

    float dpToPx(float dp) {
        // Example: at density 2, 8 dp gives 16 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    /** The consumption SummaryFragment stored last, or -1 when there is none. */
    float fuelEfficiency() {
        return getSharedPreferences(SummaryFragment.prefsName, Context.MODE_PRIVATE)
                .getFloat(SummaryFragment.fuelEfficiencyKey, -1f);
    }

    /** The great-circle (haversine) distance between two points, in metres. */
    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Example: from (0, 0) to (0, 1), dLat is 0 and a is sin²(0.5°), which gives about 111195
        // metres for one degree along the equator.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }
}
