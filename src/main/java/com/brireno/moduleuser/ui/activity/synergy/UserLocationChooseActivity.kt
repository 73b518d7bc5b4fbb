/*
 * Lets the user pick a place on an AMap map and returns it to the caller as the activity result.
 * onCreate sets up the map and location client and starts a nearby POI search. Each search result
 * replaces the list in showPoiList. Two things can fill the selected title, address and
 * coordinates: the first location fix, or a tap on a list item. The confirm button hands these
 * back.
 */
package com.brireno.moduleuser.ui.activity.synergy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.MapView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import app.user.enums.PageRequestCode
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.LayoutRes
import com.brireno.moduleuser.MapRes
import com.brireno.moduleuser.ResourceId
import com.brireno.moduleuser.data.bean.PoiData
import com.brireno.moduleuser.ui.adapter.PoiAdapter
import com.brireno.moduleuser.until.MapUtils

class UserLocationChooseActivity: BaseActivity(),
    AMapLocationListener, PoiSearch.OnPoiSearchListener{
    /**
     * Only the first successful fix seeds cityCode and the default selection; later fixes leave
     * them alone.
     */
    private var isFirstLocation = true
    /**
     * Set by the relocate button so that the next successful fix recentres the camera once, then
     * cleared.
     */
    private var isRelocating = false
    private var mapUtils: MapUtils? = null
    private var poiAdapter: PoiAdapter? = null
    /**
     * Starts from the "cityCode" extra and is replaced by the first fix's city code, so only
     * searches issued after that fix use the device's city.
     */
    private var cityCode = ""
    private var selectedLatitude = 0.0
    private var selectedLongitude = 0.0
    /**
     * An empty title means nothing is selected, and confirm then returns no result.
     */
    private var selectedTitle = ""
    private var selectedContent = ""
    /**
     * Built in onCreate from the latitude/longitude extras; missing extras give 0.0, 0.0.
     */
    private var searchCenter: LatLonPoint? = null

    override fun init() {

    }

    override fun onPause() {
        super.onPause()
        // The MapView is forwarded pause, resume and destroy here, in onResume and in onDestroy,
        // to match the activity lifecycle.
        findViewById<MapView>(ResourceId.user_map).onPause()
    }

    override fun getLayoutID(): Int {
        return LayoutRes.user_sign_check
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutID())

        findViewById<TextView>(ResourceId.cancel).setOnClickListener { finish() }
        // The result is set only when a title is selected; either way the activity finishes, so
        // cancel and an empty confirm look the same to the caller.
        findViewById<TextView>(ResourceId.confirm).setOnClickListener {
            if (selectedTitle.isNotEmpty()){
                val intent = Intent()
                intent.putExtra("title", selectedTitle)
                intent.putExtra("content", selectedContent)
                intent.putExtra("latitude", selectedLatitude)
                intent.putExtra("longitude", selectedLongitude)
                setResult(PageRequestCode.LOCATIONCHOOSE.resultCode, intent)
            }
            finish()
        }
        val map = findViewById<MapView>(ResourceId.user_map)
        mapUtils = MapUtils(map, this)
        // Zoom level 18 is also used by every camera move in onLocationChanged.
        mapUtils?.initMap(18f, savedInstanceState)
        mapUtils?.initLocationClient(MapRes.user_location_out, false, this)
        mapUtils?.startLocation()
        cityCode = intent.getStringExtra("cityCode") ?: ""
        val lat = intent.getDoubleExtra("latitude", 0.toDouble())
        val lng = intent.getDoubleExtra("longitude", 0.toDouble())
        searchCenter = LatLonPoint(lat, lng)
        // An empty keyword lists the places within the search bound around the centre passed in.
        searchPoi("")
        findViewById<EditText>(ResourceId.user_edit).setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action runs a query; returning false leaves the event
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val content = findViewById<EditText>(ResourceId.user_edit).text.trim().toString()
                    val imm = (getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                    val decorView = window.peekDecorView()
                    if (decorView != null) {
                        imm.hideSoftInputFromWindow(decorView.windowToken, 0)
                    }
                    searchPoi(content)
                    searchPoi(content)
                }
                return false
            }
        })
        findViewById<RelativeLayout>(ResourceId.user_sign_startlocation).setOnClickListener {
            L.i("重新定位")
            isRelocating = true
            // Stopping before starting restarts the client so that a fresh fix reaches
            // onLocationChanged with isRelocating set.
            mapUtils?.stopLocation()
            mapUtils?.startLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(ResourceId.user_map).onDestroy()
        mapUtils?.destroyLocation()
    }

    override fun onLocationChanged(mapLocation: AMapLocation?) {
        if (mapLocation != null) {
            if (mapLocation.errorCode == 0) {
                // The camera follows fixes only while no markers are on screen, so a marker from a
                // tapped POI keeps the view on it.
                if (mapUtils?.getScreenMarkers()?.size == 0){
                    mapUtils?.moveCameraTo(mapLocation.latitude, mapLocation.longitude, 18f)
                }
                if (isFirstLocation){
                    isFirstLocation = false
                    cityCode = mapLocation.cityCode
                    selectedTitle = mapLocation.poiName
                    selectedContent = mapLocation.address
                    selectedLatitude = mapLocation.latitude
                    selectedLongitude = mapLocation.longitude
                }
                if (isRelocating){
                    isRelocating = false
                    mapUtils?.moveCameraTo(mapLocation.latitude, mapLocation.longitude, 18f)
                }
            } else {
                // Failed fixes are only logged; the selection and flags stay unchanged.
                L.e("mapError ${mapLocation.errorInfo}")
            }
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {

    }

    override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
        // Maps the search results onto PoiData (province holds the district); a null result gives
        // an empty list.
        val body = poiResult?.pois?.map { PoiData(it.title, it.snippet, it.latLonPoint, it.cityName, it.adName) }?.toMutableList() ?: mutableListOf()
        // An empty list is still passed on, so old results are cleared.
        if (body.isEmpty()){
            toast( "无搜索结果")
        }
        showPoiList(body)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(ResourceId.user_map).onResume()
    }

    @SuppressLint("WrongConstant")
    private fun showPoiList(pois: MutableList<PoiData>){
        // The first call creates the adapter and sets up the RecyclerView; later calls only swap
        // the data.
        if (poiAdapter == null){
            poiAdapter = PoiAdapter(this, pois, object: PoiAdapter.PoiClickListener{
                override fun onPoiSelected(data: PoiData) {
                    // The tapped item keeps its current isCheck value and every other item is
                    // cleared, so at most one item stays checked. Unchecking removes the marker
                    // but leaves the earlier selection fields as they were.
                    val position = poiAdapter!!.poiList.indexOf(data)
                    val checked = data.isCheck
                    for (i in poiAdapter!!.poiList.indices) {
                        if (i == position){
                            poiAdapter!!.poiList[i].isCheck = checked
                            if (!checked){
                                mapUtils?.removeLocationMarker()
                            }else{
                                selectedTitle = poiAdapter!!.poiList[position].name
                                // Joins city, district and address with no separator; for example,
                                // city "A", district "B" and address "C" give "ABC".
                                selectedContent = "${poiAdapter!!.poiList[position].city}${poiAdapter!!.poiList[position].province}${poiAdapter!!.poiList[position].address}"
                                selectedLatitude = poiAdapter!!.poiList[position].latlng.latitude
                                selectedLongitude = poiAdapter!!.poiList[position].latlng.longitude
                                mapUtils?.showMarker(selectedLatitude, selectedLongitude, selectedTitle, selectedContent, null, false)
                            }
                        }else{
                            poiAdapter!!.poiList[i].isCheck = false
                        }
                    }
                    poiAdapter!!.notifyDataSetChanged()
                }

            })
            findViewById<RecyclerView>(ResourceId.poi_recycle).layoutManager = LinearLayoutManager(this).apply {
                orientation = RecyclerView.VERTICAL
            }
            findViewById<RecyclerView>(ResourceId.poi_recycle).adapter = poiAdapter
        }else{
            poiAdapter?.replaceData(pois)
            poiAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each call builds a new PoiSearch with an empty type filter and asks for the first page of up
     * to 30 results. The results arrive asynchronously in onPoiSearched.
     */
    private fun searchPoi(key: String){        val query = PoiSearch.Query(key, "", cityCode)
        query.pageSize = 30
        query.pageNum = 1
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        if (searchCenter != null){
            // searchCenter is set in onCreate before the first search, so every search shown here
            // is bounded to a 500 m radius around it.
            poiSearch.bound = PoiSearch.SearchBound(searchCenter, 500)
        }
        poiSearch.searchPOIAsyn()
    }
}
