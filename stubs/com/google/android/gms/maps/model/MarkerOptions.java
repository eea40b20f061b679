// Stand-in for Google Maps (play-services-maps; a renderer and a hosted service): a plain map that
// keeps its markers and shows each marker's info window (from the app's InfoWindowAdapter) in its
// view, a tap on which calls the app's OnInfoWindowClickListener; it draws no map.
// Position, icon and anchor place nothing: there is no map to place them on.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;
    String snippet;

    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
