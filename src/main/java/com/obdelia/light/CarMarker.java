/*
 * Shows a car icon as a marker on a map at a stored position and can rebuild that marker. The
 * constructor decodes the icon and keeps the map and starting point. show adds a marker from
 * these, setPosition only updates the stored point, and refresh removes any held marker before
 * calling show, so a new position reaches the map only through refresh.
 */
package com.obdelia.light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class CarMarker {

    /**
     * Static, so it is shared by all instances, and each constructor decodes the resource again
     * and replaces it.
     */
    private static Bitmap carIcon;
    private MarkerOptions markerOptions;
    private GoogleMap map;

    private Marker marker = null;
    private LatLng position;
    Context context;

    /**
     * Constructor
     * @param context
     * @param map
     * @param position
     */
    CarMarker(Context context, GoogleMap map, LatLng position) {
        this.context = context;
        this.map = map;
        this.position = position;
        carIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.balon_samochod);
    }

    public void show() {
        markerOptions = new MarkerOptions()
                .position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(carIcon));

        // The returned marker is kept so that refresh can remove it before adding a new one.
        marker = map.addMarker(markerOptions);
    }

    /**
     * Use this to set a new location
     * @param position
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Re-creates the marker at the current position
     */
    public void refresh() {
        if (marker != null) {
            marker.remove();
        }
        show();
    }

}
