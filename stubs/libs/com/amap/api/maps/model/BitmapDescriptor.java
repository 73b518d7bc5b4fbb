// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptor), which the registry does not serve.
// Holds the marker's bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
