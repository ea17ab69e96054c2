// Stand-in for the Google Maps marker settings (com.google.android.gms.maps.model.MarkerOptions). It is a stand-in,
// not the real library: it keeps the position and icon it is given.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
