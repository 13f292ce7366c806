// Stand-in for the Play services map (no renderer here): keeps the camera, the markers and the
// info-window listener, and logs under "GoogleMap" each camera move and marker.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    static final String TAG = "GoogleMap";

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera;
    private OnInfoWindowClickListener infoWindowClickListener;

    public void clear() {
        markers.clear();
        Log.i(TAG, "clear");
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        Log.i(TAG, "camera " + camera.target + " zoom " + camera.zoom);
    }

    /**
     * Does nothing here, while the library turns on the location layer and throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        Log.i(TAG, "marker " + marker.getTitle() + " | " + marker.getSnippet() + " at " + options.getPosition());
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
