// Stand-in for the Google Maps marker image factory (com.google.android.gms.maps.model.BitmapDescriptorFactory). It
// is a stand-in, not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
