// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdate), which the registry does not serve. A plain
// stand-in: made by CameraUpdateFactory, passed to AMap.moveCamera.
package com.amap.api.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
