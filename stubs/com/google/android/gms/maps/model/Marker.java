// Stand-in for a Google Maps marker (com.google.android.gms.maps.model.Marker). It is a stand-in, not the real
// library: remove() removes it from the map that shows it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> shownOn;
    private final MarkerOptions options;

    public Marker(List<Marker> shownOn, MarkerOptions options) {
        this.shownOn = shownOn;
        this.options = options;
    }

    /** Removes this marker from the map. */
    public void remove() {
        shownOn.remove(this);
    }
}
