// Stand-in for the Google Maps coordinate pair (com.google.android.gms.maps.model.LatLng). It is a stand-in, not
// the real library.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
