// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapView), which the registry does not serve. A plain
// stand-in: an empty FrameLayout (nothing is drawn) holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public final class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    /**
     * The options are ignored here, whereas Baidu's MapView applies them.
     */
    public MapView(Context context, BaiduMapOptions options) {
        super(context);
    }

    public BaiduMap getMap() {
        return mMap;
    }
}
