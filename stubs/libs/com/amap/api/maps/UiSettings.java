// Stand-in for the AMap 3D map SDK (com.amap.api.maps.UiSettings), which the registry does not serve. A plain
// stand-in that keeps the flags set.
package com.amap.api.maps;

public class UiSettings {
    /**
     * Kept only; no controls or gestures obey them.
     */
    private boolean zoomControlsEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
