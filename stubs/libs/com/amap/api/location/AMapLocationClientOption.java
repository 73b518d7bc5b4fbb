// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption), which the registry
// does not serve. Read by the AMapLocationClient stand-in: the mode picks Android's providers
// (Hight_Accuracy: GPS and network, Battery_Saving: network), once/interval the updates, mockEnable
// whether mock fixes are passed on.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * The SDK also has Device_Sensors (GPS only), which is missing here.
     */
    public enum AMapLocationMode { Battery_Saving, Hight_Accuracy }

    /**
     * Only Sport exists here, while the SDK also has SignIn and Transport; the client never reads
     * the purpose.
     */
    public enum AMapLocationPurpose { Sport }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose locationPurpose;
    private boolean onceLocation;
    private boolean mockEnable = true;
    private boolean locationCacheEnable = true;
    private long interval = 2000;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
        this.locationPurpose = locationPurpose;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
