// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdateFactory), which the registry does not serve.
// A plain stand-in (the map draws nothing, so an update carries nothing).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * The zoom is ignored.
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate();
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate();
    }
}
