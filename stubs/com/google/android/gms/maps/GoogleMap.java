// Stand-in for Google Maps (play-services-maps; a renderer and a hosted service): a plain map that
// keeps its markers and shows each marker's info window (from the app's InfoWindowAdapter) in its
// view, a tap on which calls the app's OnInfoWindowClickListener; it draws no map.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final ViewGroup view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        showInfoWindows();
        return marker;
    }

    public void clear() {
        markers.clear();
        showInfoWindows();
    }

    /** Draws no map, so the camera has nothing to show. */
    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        showInfoWindows();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The map's view holds the info window of each marker the adapter gives one, in the order added. */
    private void showInfoWindows() {
        view.removeAllViews();
        if (infoWindowAdapter == null) return;
        for (Marker marker : markers) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
            if (window == null) continue;
            window.setOnClickListener(v -> {
                if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
            });
            view.addView(window);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
