/*
 * Keeps one shared copy of sign-in state: attendance points, the matched point, the in-range flag
 * and today's sign-in devices. Callers load the points and devices first. matchLocation then
 * decides range from a new or remembered fix, and isDeviceMatched checks this phone's IMEI.
 * addSignInDevice keeps the devices newest first, and reset restores the empty, out-of-range
 * state.
 */
package com.brireno.moduleuser.until

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.brireno.modulebase.utils.SystemUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.moduleuser.data.bean.AutomaticData
import com.brireno.moduleuser.data.bean.signin.DeviceData
import com.brireno.moduleuser.data.bean.signin.LocationsData
import com.brireno.moduleuser.data.bean.signin.SameRecordsData

class SignInUntilV2(context: Context) {
    companion object {
        var instance: SignInUntilV2? = null
            private set

        /**
         * Double-checked lazy creation under the companion lock; the context passed on any later
         * call is ignored.
         */
        fun getInstance(context: Context): SignInUntilV2 {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SignInUntilV2(context)
                    }
                }
            }
            return instance!!
        }
    }

    fun reset(){
        locations=null
        matchedLocation=null
        sameRecords=null
        automatics=null
        isOutOfRange=true
        devices=null
    }

    var locations: List<LocationsData>? = null
    var lastLocation: AMapLocation? = null
    var matchedLocation: LocationsData? = null
        private set
    private var devices: MutableList<DeviceData>? = null
    var sameRecords: MutableList<SameRecordsData>? = null
    var automatics: MutableList<AutomaticData>? = null
    var isOutOfRange: Boolean = true
        private set

    /**
     * 匹配考勤点位
     */
    fun matchLocation(location: AMapLocation? = null): Boolean {

        val mLocation = location ?: lastLocation

        if (locations.isNullOrEmpty()) {
            return false
        }
        locations!!.forEach {
            // With no fix the distance is measured from 0,0, but a null fix can never match below.
            val distance = AMapUtils.calculateLineDistance(
                LatLng(it.lat, it.lng),
                LatLng(mLocation?.latitude ?: 0.0, mLocation?.longitude ?: 0.0)
            )

            // offset is the allowed radius in meters, and the first point in list order that fits
            // wins: offset 200 with distance 150 matches.
            if (it.offset >= distance) {
                mLocation?.let { location->

                    matchedLocation = it
                    isOutOfRange = false
                    return true
                }
            }
        }
        isOutOfRange = true
        return false
    }

    /**
     * 设备是否匹配
     */
    fun isDeviceMatched(): Boolean {
        // Null means the devices were never loaded and fails. An empty list means no sign-in yet
        // today and passes. Otherwise only the first, newest entry is compared.
        return if (devices == null) false else if (devices!!.isEmpty()) true else devices!![0].deviceId == SystemUtils.getIMEI()
    }

    /**
     * 设置打卡点位列表
     */
    fun setLocationList(locations: List<LocationsData>?) {
        this.locations = locations
    }

    fun setDevices(devices: MutableList<DeviceData>?) {
        this.devices = devices
    }

    /**
     * 设置今日已签到设备
     */
    fun addSignInDevice(signInTime: String) {
        val device =
            DeviceData(SystemUtils.getIMEI(), signInTime, UserHelper.getInstance().name)
        // If devices was never set, the new entry is silently dropped.
        devices?.add(device)
        if ((devices?.size ?: 0) > 1)
            devices?.sortWith(SignTimeComparator())
    }
}
