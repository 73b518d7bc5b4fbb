/*
 * Lets the user pick a place on an AMap map and hands it back to the caller as an activity result.
 * onCreate creates MapUtils, starts locating and registers the geocode, search and relocate
 * handlers. Each successful fix overwrites the selection, places a marker and runs a reverse
 * geocode whose POIs fill the list. A keyboard search runs a POI search around the starting point,
 * and its results replace the list. poiTitle, address, latitude and longitude are shared by fixes
 * and list taps, so whichever came last wins. Confirm returns them only when poiTitle is not
 * empty.
 */
package com.brireno.moduleuser.ui.activity.synergy.sign

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.enums.PageRequestCode
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.data.bean.PoiData
import com.brireno.moduleuser.ui.adapter.PoiAdapter
import com.brireno.moduleuser.until.MapUtils

class UserLocationChooseActivity : BaseActivity(), AMapLocationListener, PoiSearch.OnPoiSearchListener {
    /**
     * Created in onCreate. Every map call goes through ?. on it.
     */
    private var mapUtils: MapUtils? = null
    /**
     * The caller's location from the intent. It only seeds cityCode and latLngPoint.
     */
    private var location: AMapLocation? = null
    /**
     * latitude and longitude hold the current selection's coordinates, which confirm returns.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * The centre for keyword searches. It is set once from the intent extra and becomes (0.0, 0.0)
     * when that extra is missing. Later fixes do not move it.
     */
    private var latLngPoint: LatLonPoint? = null
    /**
     * Confirm checks that this is not empty before returning a result.
     */
    private var poiTitle: String = ""
    private var cityCode: String = ""
    private var address: String = ""
    private var poiAdapter: PoiAdapter? = null
    private var isLocation: Boolean = false

    @SuppressLint("WrongConstant")
    private fun updatePoiList(datas: MutableList<PoiData>) {
        if (poiAdapter == null) {
            poiAdapter = PoiAdapter(this, datas, object : PoiAdapter.PoiClickListener {
                override fun onPoiSelected(data: PoiData) {
                    // A checked item becomes the selection. An unchecked item only removes the
                    // marker, and the selection fields keep their last values.
                    if (data.isCheck) {
                        mapUtils?.showMarker(
                            data.latlng.latitude,
                            data.latlng.longitude,
                            data.name,
                            data.province + data.city + data.address,
                            DrawableRes.locationMarker,
                            true
                        )
                        latitude = data.latlng.latitude
                        longitude = data.latlng.longitude
                        poiTitle = data.name
                        // Province, city and address are joined with no separator.
                        address = data.province + data.city + data.address
                    } else {
                        mapUtils?.removeLocationMarker()
                    }
                }
            })
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayout.VERTICAL
            findViewById<RecyclerView>(ViewIds.poiRecycle).layoutManager = layoutManager
            findViewById<RecyclerView>(ViewIds.poiRecycle).adapter = poiAdapter
        } else {
            poiAdapter?.replaceData(datas)
        }
    }

    override fun getLayoutID(): Int = LayoutRes.activityUserLocationChoose

    /**
     * Setup for this screen happens in onCreate instead.
     */
    override fun init() {
    }

    companion object {
        /**
         * Radius used for both the POI search and the reverse geocode, which takes it as a float.
         */
        const val RADIUS = 500

        /**
         * A null location is allowed. onCreate then uses an empty cityCode and (0.0, 0.0) as the
         * search centre.
         */
        fun startForResult(activity: BaseActivity, location: AMapLocation?) {
            val intent = Intent(activity, UserLocationChooseActivity::class.java)
            intent.putExtra("location", location)
            activity.startActivityForResult(intent, PageRequestCode.LOCATIONCHOOSE.requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutID())
        findViewById<TextView>(ViewIds.cancelTv).setOnClickListenerWithTrigger {
            finish()
        }
        // Without a title no result is set before finish, so the caller receives Android's default
        // RESULT_CANCELED.
        findViewById<TextView>(ViewIds.confirmTv).setOnClickListenerWithTrigger {
            if (poiTitle.isNotEmpty()) {
                val intent = Intent()
                intent.putExtra("title", poiTitle)
                intent.putExtra("content", address)
                intent.putExtra("latitude", latitude)
                intent.putExtra("longitude", longitude)
                setResult(RESULT_OK, intent)
            }
            finish()
        }
        mapUtils = MapUtils(
            findViewById(ViewIds.userMap),
            this
        )
        // Zoom level 18, the same level used by moveCameraTo on each fix.
        mapUtils?.initMap(18f, savedInstanceState)
        // the second parameter keeps its default value
        mapUtils?.initLocationClient(null, listener = this)
        // Fixes arrive in onLocationChanged on this activity.
        mapUtils?.startLocation()
        location = intent.getParcelableExtra("location")
        cityCode = location?.cityCode ?: ""
        latLngPoint = LatLonPoint(location?.latitude ?: 0.0, location?.longitude ?: 0.0)
        mapUtils?.setGeocodeListener(object : GeocodeSearch.OnGeocodeSearchListener {
            // Each POI becomes a PoiData with its snippet as the second field. A null result gives
            // an empty list.
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                val datas = mutableListOf<PoiData>()
                result?.run {
                    regeocodeAddress?.pois?.forEach {
                        datas.add(PoiData(it.title, it.snippet, it.latLonPoint, it.cityName, it.provinceName))
                    }
                }
                updatePoiList(datas)
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

            }
        })
        // Only the IME search action is handled and consumed. Other actions return false. The
        // keyboard is hidden using the decor view's window token, if a decor view exists.
        findViewById<EditText>(ViewIds.userEdit).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchKey = findViewById<EditText>(ViewIds.userEdit).text.trim().toString()
                val imm =
                    this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val v: View? = this.window.peekDecorView()
                if (v != null) {
                    imm.hideSoftInputFromWindow(
                        v.windowToken,
                        0
                    )
                }
                // Results arrive in onPoiSearched on this activity.
                mapUtils?.searchPoi(searchKey, latLngPoint, RADIUS, cityCode, this)
                true
            } else {
                false
            }
        }
        // Restarting location makes a new fix go through onLocationChanged, which overwrites the
        // current selection.
        findViewById<RelativeLayout>(ViewIds.relocateLayout)?.setOnClickListenerWithTrigger {
            L.i("重新定位")
            isLocation = true
            mapUtils?.stopLocation()
            mapUtils?.startLocation()
        }
    }

    /**
     * Releases the map view and the location client.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(ViewIds.userMap).onDestroy()
        mapUtils?.destroyLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location?.let {
            // Error code 0 means success. Any other code is only logged, and the current state is
            // kept.
            if (it.errorCode != 0) {
                L.e("mapError " + it.errorInfo)
            } else {
                cityCode = it.cityCode
                poiTitle = it.poiName
                address = it.address
                latitude = it.latitude
                longitude = it.longitude
                mapUtils?.showMarker(latitude, longitude, poiTitle, address, DrawableRes.locationMarker, true)
                mapUtils?.moveCameraTo(it.latitude, it.longitude, 18f)
                // The reverse geocode's POIs reach the list through the listener set in onCreate.
                mapUtils?.reverseGeocode(LatLng(latitude, longitude), RADIUS.toFloat())
            }
        }
    }

    /**
     * The map view has to receive the activity's pause.
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(ViewIds.userMap).onPause()
    }

    override fun onPoiItemSearched(poi: PoiItem?, resultCode: Int) {
    }

    /**
     * The second PoiData field takes adName here, while the reverse-geocode path uses snippet.
     * When there are no results, a toast is shown and the list is still emptied.
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        val datas = mutableListOf<PoiData>()
        result?.run {
            pois?.forEach {
                datas.add(PoiData(it.title, it.adName, it.latLonPoint, it.cityName, it.provinceName))
            }
        }
        if (datas.isEmpty()) {
            toast(this, "无搜索结果")
        }
        updatePoiList(datas)
    }

    /**
     * The map view has to receive the activity's resume.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(ViewIds.userMap).onResume()
    }

}
