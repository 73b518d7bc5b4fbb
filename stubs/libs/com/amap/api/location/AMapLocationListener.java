// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationListener), which the registry
// does not serve. Called by the AMapLocationClient stand-in on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
