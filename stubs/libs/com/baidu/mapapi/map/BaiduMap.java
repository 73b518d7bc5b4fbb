// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap), which the registry does not serve. A plain
// stand-in that keeps the map status and the my-location configuration set.
package com.baidu.mapapi.map;

public class BaiduMap {
    private MapStatus mMapStatus;
    private MyLocationConfiguration mMyLocationConfiguration;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.mapStatus;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }
}
