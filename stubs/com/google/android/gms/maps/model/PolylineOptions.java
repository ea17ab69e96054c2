// Stand-in for the Google Maps line settings (com.google.android.gms.maps.model.PolylineOptions). It is a stand-in,
// not the real library: it keeps the points and the width (width(float)) it is given.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** Sets the line width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
