/*
 * Draws one refuelling location on a Google map as a custom marker: a row of five rating stars
 * above a balloon, plus a 1 dp line from the station to the host's current location. The icon is
 * painted into one bitmap per marker through a canvas bound to it. drawMarker replaces the marker
 * it drew before, together with its line. The same station also gives a distance-based cost figure
 * and a details dialog, both built from the host's current location and fuel efficiency.
 */
package com.obdelia.light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obdelia.light.model.RefuelingItem;

public final class StationMarker {

    /**
     * Makes drawMarker use the highlighted balloon once setIndicated has run; nothing here sets it
     * back.
     */
    private boolean indicated = false;

    /**
     * These bitmaps are static, so every marker shares them, and each constructor decodes them
     * again and replaces the shared copies.
     */
    private static Bitmap halfStarBitmap;
    private static Bitmap blueStarBitmap;
    private static Bitmap emptyStarBitmap;
    private static Bitmap stationBalloonBitmap;
    private static Bitmap indicatedBalloonBitmap;
    
    private Marker marker;
    /**
     * The line last drawn by drawRoute, kept so refreshRoute and removeMarker can take it off the
     * map.
     */
    private Polyline polyline;
    private MarkerOptions markerOptions;

    private RefuelingItem refuelingItem;
    private LatLng position;
    private Bitmap bitmap;

    Context                 context;
    GoogleMap googleMap;
    private MapHost host;

    private Geocoder       geocoder;
    private UnitPreferences   preferences;
    private Paint paint;
    private Canvas canvas;
    RectF bounds = new RectF();

    StationMarker(Context context,
                  MapHost host,
                  RefuelingItem refuelingItem,
                  Geocoder geocoder,
                  UnitPreferences preferences) {

        this.context = context;
        this.host = host;
        this.refuelingItem = refuelingItem;
        this.position = new LatLng(this.refuelingItem.getLatitude(), this.refuelingItem.getLongitude());
        this.geocoder = geocoder;
        this.preferences = preferences;

        paint = new Paint();
        // Text size is 12 dp, converted to pixels by the host.
        paint.setTextSize(host.dpToPx(12.0f));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        stationBalloonBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.balon_stacja);
        indicatedBalloonBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.indicated_balon_stacja);
        blueStarBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.blue_star);
        emptyStarBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.empty_star);
        halfStarBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.half_blue_star);

        // The icon is five stars wide and one star plus one balloon high, sized from the decoded
        // bitmaps, so those must be decoded first.
        bitmap = Bitmap.createBitmap(blueStarBitmap.getWidth()*5, blueStarBitmap.getHeight()+stationBalloonBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        googleMap = host.getGoogleMap();
    }

    /**
     * Adds a straight line from the station to the host's current location and draws nothing while
     * that location is null. It does not remove an earlier line, so callers remove it first.
     */
    private void drawRoute() {

        LatLng lastLocation = host.currentLocation;

        if (lastLocation != null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(host.dpToPx(1.0f));
            polylineOptions.add(position);
            polylineOptions.add(lastLocation);
            polyline = googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Takes effect only on the next drawMarker call, which replaces the marker already on the map.
     */
    public final void setIndicated() {
        indicated = true;
    }

    /**
     * Uses the same formula as showDetails and doubles it: 5 km, price 6 and efficiency 7 give
     * 2.1, so 4.2 is returned. Without a positive efficiency the -1 is doubled too, giving -2. It
     * reads the current location without a null check, so a location must be known.
     */
    public final double estimatedCost() {
        LatLng clientLocation = host.currentLocation;
        Double distance = MapHost.distanceMeters(position.latitude, position.longitude,
                clientLocation.latitude, clientLocation.longitude) / 1000;
        double litres = host.fuelEfficiency() > 0 ?
                distance / 100 * refuelingItem.getPrice() * host.fuelEfficiency() :
                -1;
        return 2*litres;
    }

    public final void showDetails() {
        LatLng clientLocation = host.currentLocation;
        PetrolStationCostsDialog dialog = new PetrolStationCostsDialog(
                context,
                refuelingItem,
                geocoder,
                preferences);
        Log.i("Map", "fuel efficiency: " + host.fuelEfficiency());
        if (clientLocation != null) {
            // In kilometres, as the dialog and the consumption per 100 km take it.
            Double distance = MapHost.distanceMeters(position.latitude, position.longitude,
                clientLocation.latitude, clientLocation.longitude) / 1000;
            if (host.fuelEfficiency() > 0) {
                // Example: 5 km, price 6 and efficiency 7 give 5 / 100 * 6 * 7 = 2.1.
                Double litres = distance / 100 * refuelingItem.getPrice() * host.fuelEfficiency();
                dialog.setEstimatedCosts(litres);
            } else {
                // -1 tells the dialog there is no usable efficiency, while -2 below marks an
                // unknown current location for both cost and distance.
                dialog.setEstimatedCosts(-1.0);
            }
            dialog.setDistance(distance);
        } else {
            dialog.setEstimatedCosts(-2.0);
            dialog.setDistance(-2.0);
        }
        dialog.setPrize(refuelingItem.getPrice());
        dialog.setDate(refuelingItem.getTimeMillis());
        dialog.show();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public final void drawMarker() {
        // A marker drawn before is replaced, not left on the map.
        if (marker != null) {
            removeMarker();
        }
        markerOptions = new MarkerOptions().position(position);

        final float starWidth = blueStarBitmap.getWidth(), starHeight = blueStarBitmap.getHeight();
        final float stationBallonWidth = stationBalloonBitmap.getWidth();
        final float starsTotalWidth = 5 * starWidth;

        // The rating field gives the stars. For example, 3.5 draws three full
        // stars, one half star, then empty stars.
        final float customRating = refuelingItem.getRating();

        // a row of five rating stars above the station balloon
        for (int i = 0; i < 5; i++) {

            // A half star is drawn only when the rating exceeds i by exactly 0.5; any other
            // fraction draws a full star, so 3.3 shows four full stars.
            if (customRating > i) {
                if (customRating - i == 0.5) {
                    canvas.drawBitmap(halfStarBitmap, i * starWidth + 0.0f, 0.0f, paint);
                } else {
                    canvas.drawBitmap(blueStarBitmap, i * starWidth + 0.0f, 0.0f, paint);
                }
            } else
                canvas.drawBitmap(emptyStarBitmap, i * starWidth + 0.0f, 0.0f, paint);
        }

        if (!indicated) {
            // The balloon is centred under the star row and starts just below it.
            canvas.drawBitmap(stationBalloonBitmap, ((starsTotalWidth- stationBallonWidth)/2), starHeight, paint);
        } else {
            canvas.drawBitmap(indicatedBalloonBitmap, ((starsTotalWidth- stationBallonWidth)/2), starHeight, paint);
        }

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // The line is redrawn with each marker, after the earlier one went with removeMarker
        // above.
        drawRoute();

        marker = googleMap.addMarker(markerOptions);
    }

    /**
     * Replaces the line with one to the host's current location without touching the marker.
     */
    public final void refreshRoute() {
        if (polyline != null) {
            polyline.remove();
        }
        drawRoute();
    }

    /**
     * Removes the line, if any, and the marker; the marker must already have been drawn, since it
     * is used without a null check.
     */
    public final void removeMarker() {

        if (polyline != null) {
            polyline.remove();
        }
        marker.remove();
    }

    public final Marker getMarker() {
        return marker;
    }
}
