/*
 * Wraps an AMap map view and location client in one helper that a screen drives in order: initMap
 * must run before any method that touches aMap, and setGeocodeListener must run before
 * reverseGeocode or moveCamera can return addresses. Location fixes go from the client to the
 * caller's AMapLocationListener and then, as a success flag, to OnLocationResultListener.
 * GpsBroadcastReceiver starts or stops that same client when location providers change and reports
 * the new state to MapListener. Markers, accuracy circles and screenshots all draw on the shared
 * aMap, and the one tracked locationMarker is what showMarker replaces and a saved screenshot
 * clears.
 */
package com.brireno.moduleuser.until

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.poisearch.PoiSearch
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.data.bean.PoiData
import com.brireno.moduleuser.data.bean.signin.LocationsData
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MapUtils() {

    /**
     * Used both to register the receiver and to filter in onReceive, so the two always match.
     */
    private val providersChangedAction = "android.location.PROVIDERS_CHANGED"
    /**
     * Set only by the two-argument constructor; an instance built from a context alone can search
     * and locate but must not call initMap.
     */
    private lateinit var mapView: MapView
    /**
     * Assigned in initMap; every marker, camera and map-listener method reads it and throws if
     * initMap has not run yet.
     */
    private lateinit var aMap: AMap
    private var locationStyle: MyLocationStyle? = null
    private var locationOption: AMapLocationClientOption? = null
    private var locationClient: AMapLocationClient? = null
    private var geocodeSearch: GeocodeSearch? = null
    private lateinit var context: Context
    private var mapListener: MapListener? = null
    private var locationMarker: Marker? = null
    /**
     * Last known location-services state, seeded by registerGpsReceiver's argument and overwritten
     * by each provider-change broadcast.
     */
    private var gpsEnabled = false
    /**
     * Non-null exactly while registered, which guards against registering or unregistering twice.
     */
    private var gpsReceiver: GpsBroadcastReceiver? = null
    private var locationResultListener: OnLocationResultListener? = null


    constructor(mapView: MapView, context: Context) : this() {
        this.mapView = mapView
        this.context = context
    }

    constructor(context: Context) : this() {
        this.context = context
    }

    /* 申请定位权限 */
    fun requestLocationPermission(activity: BaseActivity, onMapListener: MapListener) {
        // RxPermissions emits one Boolean for both permissions together, true only if both are
        // granted; PermissionCallback turns it into onLocationCheck.
        com.tbruyelle.rxpermissions2.RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(PermissionCallback(activity, onMapListener))
    }

    /* 设置地图相关回调 */
    fun setMapListener(gpsListener: MapListener) {
        mapListener = gpsListener
    }

    /* 设置定位结果回调 */
    fun setOnLocationResultListener(listener: OnLocationResultListener) {
        locationResultListener = listener
    }

    /* 设置地图触摸监听器 */
    fun setMapTouchListener(listener: AMap.OnMapTouchListener) {
        aMap.setOnMapTouchListener(listener)
    }

    /* 设置地图点击事件监听器 */
    fun setMapClickListener(listener: AMap.OnMapClickListener) {
        aMap.setOnMapClickListener(listener)
    }


    /* 设置相机位置改变回调监听器 */
    fun setCameraChangeListener(onCameraChangeListener: AMap.OnCameraChangeListener) {
        aMap.setOnCameraChangeListener(onCameraChangeListener)
    }

    /* 设置地址转换回调监听 */
    fun setGeocodeListener(listener: GeocodeSearch.OnGeocodeSearchListener) {
        // Each call builds a new GeocodeSearch that replaces the earlier one; until this runs,
        // reverseGeocode skips the query through the null reference.
        geocodeSearch = GeocodeSearch(context)
        geocodeSearch?.setOnGeocodeSearchListener(listener)
    }

    /* 初始化地图状态 */
    fun initMap(zoom: Float, savedInstanceState: Bundle?) {
        // The view must get the saved state before its map is read, so the AMap instance exists
        // and restores itself.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        aMap.run {
            moveCamera(CameraUpdateFactory.zoomTo(zoom))
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isCompassEnabled = false
        }
    }

    /* 初始化地图定位相关信息 */
    fun initLocationClient(picResId: Int? = null, isOnceLocation: Boolean = true, listener: AMapLocationListener?) {
        // Setup runs only once per instance; later calls with another listener, icon or mode leave
        // the first client unchanged.
        if (locationClient == null) {
            locationClient = AMapLocationClient(context)
            locationOption = AMapLocationClientOption()
            // The result listener hears whether each fix succeeded, after the caller's listener.
            locationClient?.setLocationListener { location ->
                listener?.onLocationChanged(location)
                // Success means a non-null location whose error code is 0; a null fix or any error
                // code reports false.
                locationResultListener?.onLocationResult(location != null && location.errorCode == 0)
            }
            // The location layer is turned on only when an icon resource is given, and then aMap
            // must already be set by initMap.
            picResId?.let { applyLocationStyle(picResId) }
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            //清除test Provider
            try {
                // Any exception from these calls, such as when no test provider is registered, is
                // ignored and setup continues.
                locationManager.removeTestProvider(LocationManager.GPS_PROVIDER)
                locationManager.clearTestProviderLocation(LocationManager.GPS_PROVIDER)
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false)
            } catch (e: Exception) {
            }
            // Chosen once from the GPS state at setup; later provider changes start or stop the
            // client but do not change this mode.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            else
                locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
            //是否开启缓存
            locationOption?.isLocationCacheEnable = false
            //是否开启模拟定位
            locationOption?.isMockEnable = false
            // Once mode gives one fix per startLocation; otherwise fixes repeat every 15000 ms.
            if (isOnceLocation) {
                //单次定位
                locationOption?.isOnceLocation = true
            } else {
                //多次定位
                locationOption?.interval = 15 * 1000.toLong()
                locationOption?.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Sport
            }
            //给定位客户端对象设置定位参数
            locationClient?.setLocationOption(locationOption)
        }
    }

    /* 设置定位样式 */
    @SuppressLint("MissingPermission")
    private fun applyLocationStyle(picResId: Int?) {
        // One style object is reused across calls.
        if (locationStyle == null) locationStyle = MyLocationStyle()
        locationStyle?.interval(15 * 1000.toLong())//15秒定位一次
        locationStyle?.myLocationType(2)
        picResId?.let { locationStyle?.myLocationIcon(BitmapDescriptorFactory.fromResource(picResId)) }
        // Fully transparent fill and stroke hide the accuracy circle around the location icon.
        locationStyle?.radiusFillColor(Color.argb(0, 0, 0, 0))
        locationStyle?.strokeColor(Color.argb(0, 0, 0, 0))
        aMap.setMyLocationStyle(locationStyle)
        aMap.isMyLocationEnabled = true
    }

    /* 开始定位 */
    fun startLocation() {
        // Does nothing until initLocationClient has created the client.
        locationClient?.startLocation()
    }

    /* 重新开始定位 */
    fun restartLocation() {
        stopLocation()
        startLocation()
    }

    /* 取消定位 */
    fun stopLocation() {
        locationClient?.stopLocation()
    }

    /* 销毁定位 */
    fun destroyLocation() {
        // The reference stays non-null afterwards, so initLocationClient will not build a new
        // client on this instance.
        locationClient?.onDestroy()
    }

    /* 查询关键字 */
    fun requestInputTips(key: String, cityName: String? = null, listener: Inputtips.InputtipsListener) {
        val inputTipsQuery = InputtipsQuery(key, cityName)
        // With cityLimit off, cityName does not restrict tips to that city.
        inputTipsQuery.cityLimit = false
        val inputTips = Inputtips(context, inputTipsQuery)
        inputTips.setInputtipsListener(listener)
        inputTips.requestInputtipsAsyn()
    }

    /* 逆地理编码(获取地址) */
    fun reverseGeocode(latLng: LatLng, radius: Float = 0f, type: String = "autonavi") {
        val latLonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
        val query = RegeocodeQuery(latLonPoint, radius, type)
        // The result arrives on the listener given to setGeocodeListener.
        geocodeSearch?.getFromLocationAsyn(query)
    }

    /* 地图移动中心点 */
    fun moveCameraTo(latitude: Double?, longitude: Double?, zoom: Float) {
        // If either coordinate is null, the camera stays where it is.
        if (latitude == null || longitude == null) return
        aMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    /* 地图中心移到指定点, 缩放不变 (已在该点时不动, 免得再次触发移动结束), 并查询该点地址 */
    fun moveCamera(latLng: LatLng) {
        // A null camera position counts as different, so the camera moves.
        if (aMap.cameraPosition?.target != latLng) aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        // The address is looked up whether or not the camera moved.
        reverseGeocode(latLng)
    }

    /* 删除定位点标识 */
    fun removeLocationMarker() {
        locationMarker?.remove()
    }


    /* 展示中心点 */
    fun showMarker(latitude: Double, longitude: Double, title: String, address: String, iconRes: Int?, draggable: Boolean) {
        // The previous marker is removed only when the screen shows at least one marker.
        if (getScreenMarkers().isNotEmpty()) locationMarker?.remove()

        // A null iconRes gives the default pin; otherwise the resource is decoded to a bitmap.
        val descriptor = if (iconRes == null) BitmapDescriptorFactory.defaultMarker() else BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, iconRes))
        val markerOption = MarkerOptions()
        markerOption.position(LatLng(latitude, longitude))
        markerOption.title(title).snippet(address)
        markerOption.draggable(draggable)
        markerOption.icon(descriptor)
        //把地图移动到定位点
        moveCameraTo(latitude, longitude, 18f)
        //添加定位图标
        locationMarker = aMap.addMarker(markerOption)
        locationMarker?.showInfoWindow()
    }

    /* 展示选中的Poi点 */
    private fun addPoiMarker(data: PoiData?, iconRes: Int?) {
        // Null data draws nothing.
        if (data == null) return
        val markerOption = MarkerOptions()
        markerOption.position(LatLng(data.latlng.latitude, data.latlng.longitude))
        markerOption.title(data.name).snippet(data.address)
        markerOption.draggable(false)
        val descriptor = if (iconRes == null) BitmapDescriptorFactory.defaultMarker() else BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, iconRes))
        markerOption.icon(descriptor)
        // This marker is not tracked, so it stays on the map after the screenshot.
        aMap.addMarker(markerOption)
    }

    /* 添加spot点 */
    fun addLocationMarkers(iconPicRes: Int, list: List<LocationsData>) {
        // The icon is decoded again for each entry; an empty list adds nothing.
        list.forEach {
            val markerOptions = MarkerOptions()
            markerOptions.position(LatLng(it.lat, it.lng))
            markerOptions.title(it.title)
            markerOptions.snippet(it.address)
            markerOptions.draggable(false)
            val icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, iconPicRes))
            markerOptions.icon(icon)
            aMap.addMarker(markerOptions)
        }
    }

    /* 获取屏幕内的标记点 */
    fun getScreenMarkers(): MutableList<Marker> {
        // Only markers inside the visible screen area are returned.
        return aMap.mapScreenMarkers
    }

    /* 添加范围圆圈 */
    fun addAccuracyCircles(list: List<LocationsData>, colors: IntArray) {
        list.forEach {
            val circleLatLng = LatLng(it.lat, it.lng)
            // The circle is added with default options first, and its properties are then set on
            // the returned circle.
            aMap.addCircle(CircleOptions()).run {
                //设置circle的中心点
                center = circleLatLng
                //设置园半径
                radius = it.offset.toDouble()
                //设置画笔颜色
                strokeColor = Color.argb(0, 0, 0, 0)
                //设置填充颜色
                if (colors.size < 4) {
                    throw IndexOutOfBoundsException()
                } else {
                    fillColor = Color.argb(colors[0], colors[1], colors[2], colors[3])
                }
                //设置画笔宽度
                strokeWidth = 0f
            }
        }
    }

    /* 截图 */
    fun takeScreenShot(picResId: Int?, poiData: PoiData?, listener: MapListener) {
        // Logs the POI as JSON before the capture.
        L.i("--- screenShot ${com.google.gson.Gson().toJson(poiData)}")
        var picPath: String? = null
        // The POI marker is drawn before the capture so it shows in the image.
        poiData?.let { addPoiMarker(poiData, picResId) }
        // The callback runs later, once the map has rendered the shot.
        aMap.getMapScreenShot(object : AMap.OnMapScreenShotListener {
            @SuppressLint("SimpleDateFormat")
            override fun onMapScreenShot(bitmap: Bitmap?) {
                // The name part has 14 digits and second precision, so two shots in the same
                // second get the same path and the later one overwrites the file.
                val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                // A null bitmap reports null to the listener.
                bitmap ?: return listener.onScreenShotSaved(null)
                try {
                    picPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/xhLocation_" + dateFormat.format(Date()) + ".png"
                    val fos = FileOutputStream(picPath)
                    // PNG is lossless, so the quality value 100 has no effect.
                    val isSaved: Boolean = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                    fos.close()
                    //回复地图
                    locationMarker?.remove()
                    // The path is reported only if compress returned true.
                    listener.onScreenShotSaved(if (isSaved) picPath else null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    L.i("--- screenShot $e")
                    // Any failure while writing reports null instead of a path.
                    listener.onScreenShotSaved(null)
                }
            }
        })
    }

    /* 注册广播监听GPS状态改变 */
    fun registerGpsReceiver(gpsEnabled: Boolean? = null) {
        // Registers at most once; while registered, further calls ignore their gpsEnabled
        // argument.
        if (gpsReceiver == null) {
            // A null argument keeps the previous value.
            gpsEnabled?.let { this.gpsEnabled = it }
            gpsReceiver = GpsBroadcastReceiver()
            val filter = IntentFilter()
            filter.addAction(providersChangedAction)
            // The receiver is tied to this context, and unregisterGpsReceiver must use the same
            // one.
            context.registerReceiver(gpsReceiver, filter)
        }
    }

    /* 注销广播 */
    fun unregisterGpsReceiver() {
        gpsReceiver?.let {
            context.unregisterReceiver(it)
            // Clearing the reference lets registerGpsReceiver register again.
            gpsReceiver = null
        }
    }


    /* 发起poi搜索 */
    fun searchPoi(key: String, point: LatLonPoint?, bound: Int, cityCode: String?, listener: PoiSearch.OnPoiSearchListener) {
        val query = PoiSearch.Query(key, "", cityCode)
        // Only the first page of up to 30 results is requested.
        query.pageSize = 30
        query.pageNum = 1
        val poiSearch = PoiSearch(context, query)
        // Results are limited to a circle of radius bound around point.
        poiSearch.bound = PoiSearch.SearchBound(point, bound)
        poiSearch.setOnPoiSearchListener(listener)
        poiSearch.searchPOIAsyn()
    }

    interface OnLocationResultListener {
        /* 定位结果回调, success为定位是否成功 */
        fun onLocationResult(success: Boolean)
    }

    interface MapListener {
        /* 定位权限申请回调 */
        fun onLocationCheck(isOpenLocation: Boolean)

        /* GPS状态改变回调 */
        fun onGpsStateChanged(gpsEnable: Boolean)

        /* 地图截图完成后调用 */
        fun onScreenShotSaved(path: String?)
    }

    /**
     * Empty bodies let callers override only the callbacks they need.
     */
    open class MapListenerAdapter : MapListener {
        override fun onLocationCheck(isOpenLocation: Boolean) {
        }

        override fun onGpsStateChanged(gpsEnable: Boolean) {
        }

        override fun onScreenShotSaved(path: String?) {
        }
    }

    /**
     * Inner, so it can update the owning instance's gpsEnabled and drive its locationClient.
     */
    inner class GpsBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            L.i("--- GpsBroadcastReceiver ${intent.action}")
            if (intent.action != providersChangedAction) return
            val gpsManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // On API 28 and above the overall location switch decides; below that, either the
            // network or the GPS provider being on counts as enabled.
            gpsEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) gpsManager.isLocationEnabled else gpsManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            L.i("--- location $gpsEnabled")
            // Keeps the client in step with the switch, e.g. turning location off stops the
            // repeating fixes.
            if (gpsEnabled) locationClient?.startLocation() else locationClient?.stopLocation()
            mapListener?.onGpsStateChanged(gpsEnabled)
        }
    }
}
