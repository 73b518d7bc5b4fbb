// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor), which the registry does not serve.
// Holds the drawable resource id it was made from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
