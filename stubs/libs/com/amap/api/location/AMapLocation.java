// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation), which the registry does not
// serve. As in the SDK it is an android.location.Location (the fix from Android's LocationManager) with
// an error code and the address fields, filled by the AMapLocationClient stand-in from Android's
// Geocoder; cityCode has no Android source and stays "".
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;

    int errorCode = LOCATION_SUCCESS;
    String errorInfo = "success";
    String address = "";
    String province = "";
    String city = "";
    String cityCode = "";
    String district = "";
    String aoiName = "";
    String poiName = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getPoiName() {
        return poiName;
    }
}
