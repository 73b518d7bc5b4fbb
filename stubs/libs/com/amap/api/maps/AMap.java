// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap), which the registry does not serve. A plain
// stand-in: it keeps the markers added (in order) and the marker click listener; camera, style and
// map text calls change nothing visible.
package com.amap.api.maps;

import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mOnMarkerClickListener;

    AMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // Every marker added, whereas the SDK returns only those within the visible screen.
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Kept but never called.
        mOnMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void showMapText(boolean enabled) {
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
