// Stand-in for Google Maps (play-services-maps; a renderer and a hosted service): a plain map that
// keeps its markers and shows each marker's info window (from the app's InfoWindowAdapter) in its
// view, a tap on which calls the app's OnInfoWindowClickListener; it draws no map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
