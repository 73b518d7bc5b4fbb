// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptorFactory), which the registry does not
// serve.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
