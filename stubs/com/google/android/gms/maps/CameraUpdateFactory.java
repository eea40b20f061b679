// Stand-in for Google Maps (play-services-maps; a renderer and a hosted service): a plain map that
// keeps its markers and shows each marker's info window (from the app's InfoWindowAdapter) in its
// view, a tap on which calls the app's OnInfoWindowClickListener; it draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate();
    }
}
