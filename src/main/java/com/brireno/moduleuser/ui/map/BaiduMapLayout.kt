/*
 * Supplies the Baidu MapView that BaseMap adds as its child, built without compass, zoom or scale
 * controls and opened at zoom level 16. It also defines how the device's own location is drawn on
 * that map.
 */
package com.brireno.moduleuser.ui.map

import android.content.Context
import android.graphics.Color
import android.view.View
import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationConfiguration

class BaiduMapLayout(context: Context) : BaseMap(context) {

    // Set from createView(), which runs inside the superclass constructor; an initializer here
    // would run after it and clear it.
    private lateinit var mapView: MapView
    override fun createView(context: Context): View {

        val mapOptions = BaiduMapOptions()
        mapOptions.compassEnabled(false)
        mapOptions.zoomControlsEnabled(false)
        mapOptions.scaleControlEnabled(false)
        mapView = MapView(context, mapOptions)

        var mMapStatus: MapStatus
        val mMapStatusBuilder = MapStatus.Builder()
        // The zoom is applied through setMapStatus before the view is returned, so the map first
        // shows at level 16.
        mMapStatus = mMapStatusBuilder.zoom(16f).build()
        mapView?.map?.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus))

        return mapView!!
    }

    override fun setMapLocaion(resId: Int) {
        // FOLLOWING mode keeps the map centred on the location, true turns on direction, and both
        // accuracy-circle colours have zero alpha, so the circle is invisible.
        val config =
            MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING,
                true,
                BitmapDescriptorFactory.fromResource(resId),
                Color.parseColor("#00000000"),
                Color.parseColor("#00000000")
            )
        mapView?.map?.setMyLocationConfiguration(config)
    }
}
