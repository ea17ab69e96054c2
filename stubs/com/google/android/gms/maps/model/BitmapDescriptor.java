// Stand-in for a Google Maps marker image (com.google.android.gms.maps.model.BitmapDescriptor). It is a stand-in,
// not the real library: it holds the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
