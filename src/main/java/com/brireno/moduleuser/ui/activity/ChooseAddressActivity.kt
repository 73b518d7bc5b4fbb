/*
 * Lets the user pick a place on an AMap 2D map and return it to the calling activity. The place
 * comes from a device location fix, a map tap or drag, a keyboard search, or a choice from the
 * list of nearby points. Reverse-geocode results rebuild selectedPoi from the shared lat point,
 * and they replace the list only while autoLocate is true. Saving captures the map as a screenshot
 * and uploads it through OssHelperV2, then deletes the local file. The uploaded url, coordinates
 * and address are returned with RESULT_OK.
 */
package com.brireno.moduleuser.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.Tip
import com.google.gson.Gson
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.document.OssHelperV2
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.PoiData
import com.brireno.moduleuser.ui.adapter.PoiAdapter
import com.brireno.moduleuser.until.MapUtils
import java.io.File

class ChooseAddressActivity : BaseActivity() {

    private var mapUtils: MapUtils? = null
    /**
     * Holds the point from the last map tap, camera stop or checked list item. It is set to null
     * when a list item is unchecked, and reverse-geocode results are then ignored.
     */
    private var latLng: LatLng? = null
    private var adapter: PoiAdapter? = null
    private var ossHelper: OssHelperV2? = null
    private var imageUrl: String? = null
    /**
     * Overwritten by each location fix and each handled reverse-geocode result. Its coordinates
     * and address become the extras of the result intent.
     */
    private var selectedPoi: PoiData? = null
    /**
     * Set to true by a touch-down on the map and by re-locate, and to false once a search hit or
     * list item is chosen. While it is false, reverse geocoding stops replacing the list the user
     * is picking from.
     */
    private var autoLocate: Boolean = true

    override fun getLayoutID(): Int {
        return R.layout.activity_choose_address
    }

    override fun init() {

        mapUtils = MapUtils(findViewById(R.id.mMap), this)
        // Zoom level 20 matches every camera move in this screen.
        mapUtils?.initMap(20f, savedInstanceState)

        // Each location fix replaces selectedPoi with the fix's AOI name, address and coordinates,
        // then centres the camera on it.
        mapUtils?.initLocationClient(null, true, object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                location?.let {
                    selectedPoi = PoiData(it.aoiName, it.address, LatLonPoint(it.latitude, it.longitude), it.city, it.province)
                    L.i("--- location ${Gson().toJson(selectedPoi)}")
                    map?.moveCameraTo(it.latitude, it.longitude, 20f)
                }
            }

        })

        // Location updates start only after the permission check reports that they are allowed.
        // Otherwise the user only sees a toast.
        mapUtils?.requestLocationPermission(this, object : MapUtils.MapListenerAdapter() {
            override fun onLocationCheck(allow: Boolean) {
                if (allow) {
                    map?.startLocation()
                } else {
                    toast("定位权限或定位服务未开启，无法获取到定位信息")
                }
            }
        })

        mapUtils?.setGeocodeListener(object : GeocodeSearch.OnGeocodeSearchListener {
            // 逆转坐标到地址
            override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
                // Returning here when no point is held also protects the lat!! dereferences below.
                if (lat == null) return
                result?.let {
                    // The name is the first AOI's name, or an empty string when the result has no
                    // AOIs.
                    selectedPoi = PoiData(result.regeocodeAddress?.aois.run {
                        if (this.isNullOrEmpty()) {
                            ""
                        } else {
                            result.regeocodeAddress.aois[0].aoiName
                        }
                    }, result.regeocodeAddress.formatAddress, LatLonPoint(lat!!.latitude, lat!!.longitude), result.regeocodeAddress.city, result.regeocodeAddress.province)

                    // The nearby POIs of the result replace the list only while autoLocate is
                    // true.
                    if (autoLocate) {
                        val list = ArrayList<PoiData>()

                        result.regeocodeAddress?.pois?.forEach {
                            list.add(PoiData(it.title, it.snippet, it.latLonPoint, it.cityName, it.provinceName))
                        }

                        initAdapter(list)
                    }
                }
            }

            // 逆转地址到坐标
            override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {

            }

        })

        mapUtils?.setMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(clicked: LatLng?) {
                clicked?.let {
                    // A tap records the point and centres the camera on it at zoom 20.
                    lat = it
                    map?.moveCameraTo(lat!!.latitude, lat!!.longitude, 20f)
                }
            }
        })

        mapUtils?.setCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(position: CameraPosition?) {
                L.i("---- onCameraChangeFinish $position")
                position?.let {
                    // When a pan or zoom finishes, the camera's target becomes the held point.
                    lat = LatLng(it.target.latitude, it.target.longitude)
                    map?.moveCamera(lat!!)
                }
            }

            override fun onCameraChange(position: CameraPosition?) {

            }

        })

        mapUtils?.setMapTouchListener(object : AMap.OnMapTouchListener {
            override fun onTouch(event: MotionEvent?) {
                event?.let {
                    if (it.action == MotionEvent.ACTION_DOWN) {
                        // Any touch-down on the map re-enables list refreshing, so dragging to a
                        // new spot brings fresh nearby places.
                        autoLocate = true
                    }
                }
            }
        })

        findViewById<TextView>(R.id.tv_save).setOnClickListenerWithTrigger {
            val ivHand = findViewById<ImageView>(R.id.locationIv)
            // The location marker view is hidden before the screenshot. It is shown again only
            // when the capture fails; on success the activity finishes after the upload.
            ivHand.visibility = View.GONE
            map?.takeScreenShot(R.drawable.ic_location_make, selectedPoi, object : MapUtils.MapListenerAdapter() {
                override fun onScreenShotSaved(fireName: String?) {
                    if (fireName.isNullOrEmpty()) {
                        toast("截屏失败")
                        ivHand.visibility = View.VISIBLE
                    } else {
                        uploadImage(fireName)
                    }
                }
            })
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListenerWithTrigger {
            finish()
        }
        findViewById<ImageView>(R.id.iv_re_locate).setOnClickListenerWithTrigger {
            autoLocate = true
            map?.restartLocation()
        }

        findViewById<AutoCompleteTextView>(R.id.searchEv).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The query is the trimmed text of the search field.
                    val search = findViewById<AutoCompleteTextView>(R.id.searchEv).text.trim().toString()
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The soft keyboard is hidden before the search runs.
                    window.peekDecorView()?.let {
                        inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                    }

                    map?.requestInputTips(search, listener = object : Inputtips.InputtipsListener {
                        override fun onGetInputtips(tips: MutableList<Tip>?, code: Int) {
                            val list = ArrayList<PoiData>()
                            L.i("--- inputSearch $code")
                            try {
                                tips?.forEach {
                                    // Tips without a point are skipped. Search results carry empty
                                    // city and province.
                                    it.point?.let { point ->
                                        list.add(PoiData(it.name, it.district, point, "", ""))
                                    }
                                }

                                initAdapter(list)

                                // The first hit is checked and centred automatically. Turning
                                // autoLocate off keeps the next reverse-geocode result from
                                // overwriting these search results.
                                if (list.isNotEmpty()) {
                                    val item = list[0]
                                    autoLocate = false
                                    adapter?.selectItem(0)
                                    map?.moveCameraTo(item.latlng.latitude, item.latlng.longitude, 20f)
                                }

                            } catch (e: Exception) {
                                L.i("---- map --- $e")
                            }
                        }
                    })

                    // Returning true consumes only the search action; any other editor action
                    // falls through with false.
                    return true
                }
                return false
            }
        })

    }

    private fun initAdapter(list: MutableList<PoiData>) {
        // The adapter and the RecyclerView's layout manager are set up once, on the first call.
        // Later calls only swap the data.
        if (adapter == null) {
            adapter = PoiAdapter(this, list, object : PoiAdapter.PoiClickListener {
                override fun onPoiSelected(data: PoiData) {

                    // A checked item becomes the held point and stops auto-refresh. Unchecking
                    // clears the point, so later reverse-geocode results are ignored until the map
                    // is tapped or moved.
                    if (data.isCheck) {
                        autoLocate = false
                        lat = LatLng(data.latlng.latitude, data.latlng.longitude)
                        map?.moveCameraTo(data.latlng.latitude, data.latlng.longitude, 20f)
                    } else {
                        lat = null
                    }

                }

            })

            findViewById<RecyclerView>(R.id.mRv).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.mRv).adapter = adapter

        } else {
            adapter?.replaceData(list)
        }
    }

    private fun uploadImage(fireName: String) {

        // The helper is created lazily and reused for later saves.
        if (ossHelper == null) {
            ossHelper = OssHelperV2(this)
        }
        // Both upload callbacks dismiss this loading dialog.
        showLoadingDialog()
        ossHelper?.upSingleFile("address.png", fireName, object : OssHelperV2.DownListener() {
            override fun onFailed(message: String?) {
                dismissLoadingDialog()
                toast(message ?: "文件上传失败")
            }

            override fun onSuccess(url: String) {
                dismissLoadingDialog()
                imageUrl = url
                // The local screenshot is deleted only after a successful upload.
                File(fireName).run {
                    if (this.exists()) {
                        this.delete()
                    }
                }

                val intent = Intent()
                intent.putExtra("url", imageUrl)
                // Coordinates default to 0.0 when no place was resolved, and the address extra is
                // then null.
                intent.putExtra("longitude", selectedPoi?.latlng?.longitude ?: 0.0)
                intent.putExtra("latitude", selectedPoi?.latlng?.latitude ?: 0.0)
                intent.putExtra("address", selectedPoi?.address)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

    }

    /**
     * lat and map pass straight through to latLng and mapUtils, the fields the listeners above
     * read and write.
     */
    var lat: LatLng?
        get() = latLng
        set(value) {
            latLng = value
        }

    var map: MapUtils?
        get() = mapUtils
        set(value) {
            mapUtils = value
        }

    override fun onDestroy() {
        super.onDestroy()
        // The MapView gets the same lifecycle calls as the activity, and location updates are torn
        // down on destroy.
        findViewById<MapView>(R.id.mMap).onDestroy()
        mapUtils?.destroyLocation()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mMap).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mMap).onResume()
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, ChooseAddressActivity::class.java), requestCode)
        }
    }

}
