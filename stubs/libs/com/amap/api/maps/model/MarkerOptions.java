// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.MarkerOptions), which the registry does not serve.
// A plain stand-in that keeps what is set; AMap.addMarker makes a Marker of it.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1f;
    String title;
    String snippet;
    boolean infoWindowEnable = true;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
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

    public MarkerOptions infoWindowEnable(boolean enabled) {
        infoWindowEnable = enabled;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
