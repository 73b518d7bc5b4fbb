// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient), which the registry does
// not serve. Hands on to Android's LocationManager: startLocation passes on the newest last known fix
// of the option's providers and then the fixes of requestLocationUpdates (one fix in once mode), each
// as an AMapLocation with errorCode 0 and the address from Android's Geocoder; without a location
// permission it reports error 12, without an enabled provider error 13, a mock fix when mocks are
// off error 15. The listener is called on the main thread.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private LocationListener mUpdates;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        stopLocation();
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        List<String> providers = new ArrayList<>();
        if (mOption.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位服务未开启"));
            return;
        }
        // The last known fix is passed on whatever the option's locationCacheEnable says, because
        // this client never reads that flag.
        Location last = null;
        for (String provider : providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            post(toAMapLocation(last));
            if (mOption.isOnceLocation()) {
                return;
            }
        }
        mUpdates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (mOption.isOnceLocation()) {
                    stopLocation();
                }
                if (mListener != null) {
                    mListener.onLocationChanged(toAMapLocation(location));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, mOption.getInterval(), 0f, mUpdates, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        if (mUpdates != null) {
            mLocationManager.removeUpdates(mUpdates);
            mUpdates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private boolean granted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void post(final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private AMapLocation toAMapLocation(Location location) {
        if (!mOption.isMockEnable() && location.isFromMockProvider()) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION, "模拟定位");
        }
        // Coordinates stay as Android gives them (WGS-84), while the SDK reports GCJ-02
        // coordinates within mainland China.
        AMapLocation result = new AMapLocation(location);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.address = text(address.getAddressLine(0));
                    result.province = text(address.getAdminArea());
                    result.city = text(address.getLocality());
                    result.district = text(address.getSubLocality());
                    result.poiName = text(address.getFeatureName());
                    result.aoiName = result.poiName;
                }
            } catch (IOException e) {
                // no address: the fix goes on with empty address fields
            }
        }
        return result;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
