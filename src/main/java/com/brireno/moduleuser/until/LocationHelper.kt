/*
 * Holds the sign-in screen's location state in one process-wide instance. Callers store each fix
 * with setLocation, and isInRange and refreshCurrentSignIn then derive the matched attendance
 * point and the current place from that fix.
 */
package com.brireno.moduleuser.until

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.brireno.moduleuser.data.bean.SignInBean
import com.brireno.moduleuser.data.bean.signin.LocationsData
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 签到页的定位状态: the last fix, the attendance points (held by SignInUntilV2), the point the fix
 * lies in, the current place and the place picked by hand.
 */
class LocationHelper private constructor() {

    companion object {
        /**
         * Created once with the companion, so every screen reads and overwrites the same state.
         */
        private val instance = LocationHelper()

        fun getInstance(): LocationHelper = instance
    }

    private var location: AMapLocation? = null
    private var inRangeLocation: LocationsData? = null
    private var currentSignIn: SignInBean? = null
    private var chosenSignIn: SignInBean? = null

    fun setLocation(location: AMapLocation) {
        this.location = location
    }

    fun getLocation(): AMapLocation? = location

    /**
     * 考勤点位列表, as loaded into SignInUntilV2 (findLocations); null before it was loaded.
     */
    fun getLocationList(): List<LocationsData>? = SignInUntilV2.instance?.locations

    /**
     * 当前时间 (yyyy-MM-dd HH:mm:ss)
     */
    fun getCurrentTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    /**
     * Whether the last fix lies within the radius (offset, in metres) of one of the points. The
     * first such point, in list order, becomes the in-range location.
     */
    fun isInRange(list: List<LocationsData>): Boolean {
        // Without a fix this returns false at once and keeps any earlier in-range location.
        val current = location ?: return false
        list.forEach {
            val distance = AMapUtils.calculateLineDistance(LatLng(it.lat, it.lng), LatLng(current.latitude, current.longitude))
            // A point exactly at the radius counts as inside: 100 m away with offset 100 matches.
            if (it.offset >= distance) {
                inRangeLocation = it
                return true
            }
        }
        // Cleared on a miss, so an earlier match does not outlive a fresh fix that is out of
        // range.
        inRangeLocation = null
        return false
    }

    fun getInRangeLocation(): LocationsData? = inRangeLocation

    /**
     * Takes the current place from the last fix: its POI name as the title, its address and
     * coordinates.
     */
    fun refreshCurrentSignIn() {
        // Without a fix, the previous current place is kept.
        val current = location ?: return
        // A missing POI name or address becomes an empty string.
        currentSignIn = SignInBean(current.poiName ?: "", current.address ?: "", current.latitude, current.longitude)
    }

    fun getCurrentSignIn(): SignInBean? = currentSignIn

    fun setChosenSignIn(bean: SignInBean) {
        chosenSignIn = bean
    }

    fun getChosenSignIn(): SignInBean? = chosenSignIn
}
