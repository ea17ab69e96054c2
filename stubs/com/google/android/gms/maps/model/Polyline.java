// Stand-in for a Google Maps line (com.google.android.gms.maps.model.Polyline). It is a stand-in, not the real
// library: remove() removes it from the map that shows it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> shownOn;
    private final PolylineOptions options;

    public Polyline(List<Polyline> shownOn, PolylineOptions options) {
        this.shownOn = shownOn;
        this.options = options;
    }

    /** Removes this line from the map. */
    public void remove() {
        shownOn.remove(this);
    }
}
