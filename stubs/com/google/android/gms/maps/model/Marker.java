// Stand-in for Google Maps (play-services-maps; a renderer and a hosted service): a plain map that
// keeps its markers and shows each marker's info window (from the app's InfoWindowAdapter) in its
// view, a tap on which calls the app's OnInfoWindowClickListener; it draws no map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final String snippet;
    private Object tag;

    public Marker(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
