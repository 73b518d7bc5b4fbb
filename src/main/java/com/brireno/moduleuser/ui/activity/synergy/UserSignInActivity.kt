/*
 * Runs the attendance sign-in screen: it asks for location permission, starts location through
 * MapUtils, and takes each fix in onLocationChanged, which stores it in the LocationHelper
 * singleton and lets updateSignState decide whether the user is inside one of the attendance
 * areas. A background thread advances a clock from the time LocationHelper reports and posts each
 * tick to the Handler, which updates the shown time and the day that loadSignRecords fetches
 * records for. Tapping the sign button runs onSignClick, which checks fakeLocationRisk, isSign,
 * buttonisEnabled and inRange in that order. It then either submits an in-range sign-in at once or
 * opens an outside-work dialog whose place can be replaced through UserLocationChooseActivity.
 * After a successful submission a 15-second countdown thread keeps the button locked.
 */
package com.brireno.moduleuser.ui.activity.synergy

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.MapView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.NetworkUnit
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.LayoutRes
import com.brireno.moduleuser.ResourceId
import com.brireno.moduleuser.UserArrayIds
import com.brireno.moduleuser.UserDrawableIds
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.signin.LocationsData
import com.brireno.moduleuser.data.bean.signin.SameRecordsData
import com.brireno.moduleuser.data.bean.SignInBean
import com.brireno.moduleuser.data.bean.SignRecordListData
import com.brireno.moduleuser.ui.adapter.SignRecordAdapter
import com.brireno.moduleuser.ui.views.ApplyForDialog
import com.brireno.moduleuser.ui.views.TextMsgDialog
import com.brireno.moduleuser.until.DateUtils
import com.brireno.moduleuser.until.LocationHelper
import com.brireno.moduleuser.until.MapUtils
import app.user.enums.PageRequestCode
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import okhttp3.RequestBody
import okhttp3.MediaType
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * This activity is passed to MapUtils.initLocationClient, and location results reach it through
 * onLocationChanged.
 */
class UserSignInActivity : BaseActivity(), AMapLocationListener, CoroutineScope by MainScope(){

    /**
     * Clock thread started by setMyTimer; it is interrupted before being replaced and again in
     * onDestroy.
     */
    private var mThread: Thread? = null//时间线程
    /**
     * Countdown thread started by startCountdown after a successful sign; it posts message 9 after
     * 15 one-second ticks.
     */
    private var buttonThread: Thread? = null//定时器
    /**
     * Set by updateSignState; when true, onSignClick submits straight away with ifOutSide false
     * instead of opening the outside-work dialog.
     */
    private var inRange = false
    private var dialog: ApplyForDialog? = null//申请dialog
    private var recordAdapter: SignRecordAdapter? = null//考勤记录适配器
    /**
     * Toggled by toggleMapSize; updateSignButtonAlpha also reads it to choose its record-count
     * threshold.
     */
    private var mapExpanded: Boolean = false//地图View是否扩大

    /**
     * Set by the relocate button so that only the next successful fix moves the camera;
     * onLocationChanged clears it again.
     */
    private var isLocation: Boolean = false//是否是手动点击重新定位

    /**
     * Set true when the location service is on and no risk is found, or on any successful fix;
     * showLocateFailed clears it. It gates signing in onSignClick and restarting location in
     * onResume.
     */
    private var isSign = false//定位服务是否开启

    /**
     * Copied from LocationHelper only when that list is non-empty; while it stays null,
     * updateSignState leaves the button unchanged.
     */
    private var locationList: List<LocationsData>? = null//范围内区域数组

    private var mapUtils: MapUtils? = null

    /**
     * Set once after permission is granted, and only when the location service is on; when true,
     * onSignClick refuses before checking anything else.
     */
    private var fakeLocationRisk = false

    /**
     * With block true (the first call after permission) it redraws the area markers and circles,
     * takes the day from LocationHelper's current time and reloads records. With false (from
     * onRestart) it only restarts the clock. Either way setMyTimer reparses getCurrentTime, so the
     * clock resyncs to LocationHelper's time on every call.
     */
    private fun refreshSignState(block: Boolean) {
        if (block) {
            if (!LocationHelper.getInstance().getLocationList().isNullOrEmpty()) {
                mapUtils?.addLocationMarkers(UserDrawableIds.user_map_marker, LocationHelper.getInstance().getLocationList()!!)
                locationList = LocationHelper.getInstance().getLocationList()
            } else {
                // With no areas the button gets the sign-in background and inRange is cleared, but
                // locationList keeps its earlier value.
                findViewById<LinearLayout>(ResourceId.sign_button).setBackgroundResource(UserDrawableIds.user_btn_sign_in)
                inRange = false
            }
            // An empty list is passed instead of null when there are no areas.
            mapUtils?.addAccuracyCircles(LocationHelper.getInstance().getLocationList() ?: ArrayList(), intArrayOf(66, 66, 124, 255))
            // Stored as a full "yyyy-MM-dd HH:mm:ss" string; loadSignRecords keeps only the part
            // before the first space.
            thisDate = LocationHelper.getInstance().getCurrentTime()
            loadSignRecords()
        }
        setMyTimer(LocationHelper.getInstance().getCurrentTime())
    }

    /**
     * map_rl变动
     */
    private fun toggleMapSize() {
        // Switches the map between 450dp and 260dp tall and turns the arrow to match.
        if (!mapExpanded) {
            mapExpanded = true
            findViewById<ImageView>(ResourceId.down_up).animate().rotation(180f)

            val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(450f)
            )
            findViewById<RelativeLayout>(ResourceId.map_rl).layoutParams = layoutParams
        } else {
            mapExpanded = false
            findViewById<ImageView>(ResourceId.down_up).animate().rotation(0f)

            val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(260f)
            )

            findViewById<RelativeLayout>(ResourceId.map_rl).layoutParams = layoutParams
        }
        // The alpha thresholds depend on mapExpanded, so they are reapplied after each toggle; the
        // early return skips this until the first records have loaded and the adapter exists.
        try {
            updateSignButtonAlpha(recordAdapter?.getData() ?: return)
        } catch (e: Exception) {
            return
        }
    }

    /**
     * 拉取打卡记录
     */
    private fun loadSignRecords() {
        // The loading dialog is dismissed in both callbacks. The day sent is thisDate cut at its
        // first space, which works for both the full timestamp and the day-only form setThisDate
        // stores.
        showLoadingDialog()
        val subscription = UserDataManager.getInstance(this)
            .getEveryDayRecords(thisDate.split(" ")[0])
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<SignRecordListData>>>() {
            @SuppressLint("WrongConstant")
            override fun success(data: ResponseModel<List<SignRecordListData>>) {
                dismissLoadingDialog()
                // Only the "0000" code with a non-null body changes the list; any other code
                // leaves the old records on screen.
                if (data.code == "0000") {
                    val list = data.body
                    if (list != null) {
                        updateSignButtonAlpha(list)
                        // The adapter and layout manager are created on the first load only; later
                        // loads replace the adapter's data in place.
                        if (recordAdapter == null) {
                            recordAdapter = SignRecordAdapter(this@UserSignInActivity, list.toMutableList())
                            val linearLayoutManager = LinearLayoutManager(this@UserSignInActivity)
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
                            findViewById<RecyclerView>(ResourceId.sign_record).layoutManager =
                                    linearLayoutManager
                            findViewById<RecyclerView>(ResourceId.sign_record).adapter = recordAdapter
                        } else {
                            recordAdapter?.replaceData(list)
                            recordAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
            }
        })

        // The subscription is handed to BaseActivity's addDisposable.
        addDisposable(subscription)
    }

    /**
     * 定位失败ui
     */
    private fun showLocateFailed(){
        // Clearing isSign makes onSignClick show the failure toast and stops onResume from
        // restarting location.
        findViewById<LinearLayout>(ResourceId.sign_button).setBackgroundResource(UserDrawableIds.user_btn_sign_in)
        isSign = false
        findViewById<TextView>(ResourceId.sign_text).text = "定位失败"
        findViewById<TextView>(ResourceId.sign_button_title).text = "定位失败"
    }

    /**
     * 定位成功后根据考勤范围更新签到状态
     */
    private fun updateSignState() {
        // A null locationList changes nothing, so the button keeps its previous look until the
        // areas are known.
        if (locationList != null) {
            if (LocationHelper.getInstance().isInRange(locationList!!)) {
                findViewById<TextView>(ResourceId.sign_button_title).text = "内勤签到"
                findViewById<LinearLayout>(ResourceId.sign_button).setBackgroundResource(UserDrawableIds.user_btn_sign_in)
                findViewById<TextView>(ResourceId.sign_text).text = "已进入考勤范围"
                inRange = true
            } else {
                // LocationHelper refreshes its current sign-in place before the outside state is
                // shown; the outside-work dialog reads that place through getCurrentSignIn.
                LocationHelper.getInstance().refreshCurrentSignIn()
                findViewById<TextView>(ResourceId.sign_button_title).text = "外勤签到"
                findViewById<LinearLayout>(ResourceId.sign_button).setBackgroundResource(UserDrawableIds.user_btn_sign_out)
                findViewById<TextView>(ResourceId.sign_text).text = "未进入考勤范围"

                inRange = false
            }
        }
    }

    override fun getLayoutID() = LayoutRes.user_activity_synergy_signin

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, not requestCode. A missing string extra becomes the text
        // "null" through toString(), and missing coordinates become 0.0.
        if (resultCode == PageRequestCode.LOCATIONCHOOSE.resultCode && data != null) {

            val bean = SignInBean(
                    data.getStringExtra("title").toString(),
                    data.getStringExtra("content").toString(),
                    data.getDoubleExtra("latitude", 0.0),
                    data.getDoubleExtra("longitude", 0.0)
            )
            // The chosen place is stored in LocationHelper, and the confirm listener in
            // onSignClick prefers it over the current sign-in place; the open dialog is refreshed
            // from it here.
            LocationHelper.getInstance().setChosenSignIn(bean)
            dialog?.setPreciseText(LocationHelper.getInstance().getChosenSignIn()?.address!!)
            dialog?.setLocationText(LocationHelper.getInstance().getChosenSignIn()?.title!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout draw under the status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setContentView(getLayoutID())

        init()

        findViewById<TextView>(ResourceId.user_name).text = AppUtils.getUserName()
        findViewById<TextView>(ResourceId.user_sign_statistics).setOnClickListener {
            startActivity(Intent(this, UserCalendarActivity::class.java))
        }

        //去考勤
        findViewById<LinearLayout>(ResourceId.sign_button).setOnClickListener {
            onSignClick()
        }

        //关闭按钮
        findViewById<ImageView>(ResourceId.back).setOnClickListener {
            finish()
        }

        //重新定位
        findViewById<RelativeLayout>(ResourceId.user_sign_startlocation).setOnClickListener {
            L.i("重新定位")
            isLocation = true
            mapUtils?.stopLocation()
            mapUtils?.startLocation()
        }

        //展开地图
        findViewById<ImageView>(ResourceId.down_up).setOnClickListener {
            toggleMapSize()
        }

        //地图View
        val type = findViewById<MapView>(ResourceId.user_sign_map)
        // MapUtils is built before permission is asked; the map itself is set up only after
        // permission is granted.
        mapUtils = MapUtils(type, this)

        // The saved state is passed on so that initMap can restore the MapView.
        requestLocationPermission(savedInstanceState)
    }

    @SuppressLint("CheckResult")
    private fun requestLocationPermission(savedInstanceState: Bundle?){
        //申请定位权限
        val rxPermissions = RxPermissions(this)
        // RxPermissions emits one combined result, true only when both location permissions are
        // granted.
        rxPermissions.request(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) .subscribe { granted ->
            if (granted) {
                // Order matters: the map and location client are set up, the failure listener is
                // attached and the areas and records are loaded before startLocation is called.
                mapUtils?.initMap(16f, savedInstanceState)
                mapUtils?.initLocationClient(UserDrawableIds.user_location_out, false, this)
                mapUtils?.setOnLocationResultListener(object : MapUtils.OnLocationResultListener {
                    override fun onLocationResult(success: Boolean) {
                        // Only failures are handled here; successful fixes are handled in
                        // onLocationChanged.
                        if (!success) {
                            showLocateFailed()
                        }
                    }
                })
                refreshSignState(true)

                //判断GPS开启与否
                val systemService = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                fun isLocationEnabled(): Boolean {
                    // On API 28 and above the system-wide location switch is read; below that,
                    // either the network or the GPS provider being on counts as enabled.
                    return if (Build.VERSION.SDK_INT >= 28) {
                        systemService.isLocationEnabled
                    } else {
                        systemService.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                                systemService.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    }
                }
                // Location is started even when the service is off; the check below only decides
                // isSign, the risk flag and the messages.
                mapUtils?.startLocation()
                if (isLocationEnabled()) {
                    fakeLocationRisk = AppUtils.isExistRisk(this)
                    if (fakeLocationRisk) {
                        toast(
                            this,
                            "检测到可能存在虚拟定位软件，请卸载该软件后，重新打卡"
                        )
                    } else {
                        // isSign becomes true here before any fix has arrived, so a sign tap can
                        // reach the inRange check first.
                        isSign = true
                    }
                } else {
                    showLocateFailed()
                    toast(
                        this,
                        "定位服务未开启,请打开定位服务后重新进入该页面"
                    )
                }
            } else {
                toast(
                    this,
                    "未开启定位权限，请先开启定位权限"
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The MapView lifecycle is forwarded by hand, and the clock thread, location client and
        // GPS receiver are stopped with the activity.
        findViewById<MapView>(ResourceId.user_sign_map).onDestroy()
        mThread?.interrupt()
        mapUtils?.stopLocation()
        mapUtils?.destroyLocation()
        mapUtils?.unregisterGpsReceiver()
        LocationHelper.getInstance()
    }

    /**
     * Holds the full timestamp after refreshSignState, and only the day after each clock tick
     * through setThisDate.
     */
    private var thisDate = ""
    /**
     * False from the moment a submission starts; it turns true again on failure, on a non-"0000"
     * reply, or when the countdown posts message 9.
     */
    private var buttonisEnabled = true

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity, which
     * lets the clock and countdown threads update views through it. Returning false tells Handler
     * that the message was not fully handled.
     */
    private val handler: Handler = Handler(Handler.Callback {
        when(it.what) {
            1 ->{
                // Message 1 carries the clock's Date; it updates both the weekday and date line
                // and the time on the sign button.
                val d = it.obj as Date
                setThisDate(DateUtils.formatDate(d, "yyyy-MM-dd HH:mm:ss"))
                val text = findViewById<TextView>(ResourceId.sign_button_time)
                text.text = DateUtils.formatDate(d, "HH:mm:ss")
            }
            9->{
                buttonisEnabled = true
            }
        }
        false
    })

    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            // Error code 0 is a successful fix; it is stored in LocationHelper before
            // updateSignState reads the range from it.
            if (location.errorCode == 0) {
                LocationHelper.getInstance().setLocation(location)
                updateSignState()
                isSign = true
                if (isLocation) {
                    isLocation = false
                    mapUtils?.moveCameraTo(location.latitude, location.longitude, 16f)
                }
            } else {
                // The listed codes show the matching message and the failed state; any other
                // non-zero code leaves the screen unchanged.
                when (location.errorCode) {
                    12 -> {
                        toast(
                            this,
                            "缺少定位权限，或为打开GPS定位服务"
                        )
                        showLocateFailed()
                    }
                    13 ->{
                        toast(
                            this,
                            "定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用。"
                        )
                        showLocateFailed()
                    }
                    14 -> {
                        toast(
                            this,
                            "GPS 定位失败，由于设备当前 GPS 状态差。"
                        )
                        showLocateFailed()
                    }
                    18 -> {
                        toast(
                            this,
                            "定位失败，由于手机WIFI功能被关闭同时设置为飞行模式"
                        )
                        showLocateFailed()
                    }
                    19 ->{
                        toast(
                            this,
                            "定位失败，由于手机没插sim卡且WIFI功能被关闭"
                        )
                        showLocateFailed()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Location stops while paused; onResume restarts it only if isSign is still true, so after
        // a failure it stays off until relocate is tapped.
        findViewById<MapView>(ResourceId.user_sign_map).onPause()
        mapUtils?.stopLocation()
    }

    override fun onRestart() {
        super.onRestart()
        // On returning to the screen only the clock is resynced; areas and records are not
        // reloaded.
        refreshSignState(false)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(ResourceId.user_sign_map).onResume()
        if (mapUtils != null && isSign) {
            mapUtils?.startLocation()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(ResourceId.user_sign_map).onSaveInstanceState(outState)
    }

    /**
     *
     * 开启本地时间线程
     */
    fun setMyTimer(time: String){
        // A time that cannot be parsed throws here. The Calendar is advanced by one second per
        // loop from this start, so the first tick shows start plus one second and the clock counts
        // from LocationHelper's time, not the device clock.
        val date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss")!!
        val ca = Calendar.getInstance()
        ca.time = date

        // The old clock thread is interrupted before the new one starts, so that two threads are
        // not posting ticks at once.
        mThread?.interrupt()
        mThread = Thread(Runnable {
            while (!mThread?.isInterrupted!!) {
                try {
                    ca.add(Calendar.SECOND, 1)
                    handler.obtainMessage(1, ca.time).sendToTarget()
                    Thread.sleep(1000)
                }catch (e: InterruptedException){
                    e.printStackTrace()
                    break
                }
            }
            handler.obtainMessage(2).sendToTarget()
        })
        mThread?.start()
    }

    /**
     * 显示今日日期
     */
    @SuppressLint("SetTextI18n")
    fun setThisDate(time: String){
        // Called on each tick with the full timestamp; it shows the weekday and the day in
        // user_sign_time and stores the day-only form in thisDate.
        val week = DateUtils.getWeekdayName(time, "yyyy-MM-dd")

        val d = DateUtils.parseDate(time, "yyyy-MM-dd")
        val yearMonthDay = DateUtils.formatDate(d, "yyyy-MM-dd")
        thisDate = DateUtils.formatDate(d, "yyyy-MM-dd")
        findViewById<TextView>(ResourceId.user_sign_time).text = "$week  $yearMonthDay"
    }

    /**
     * 打卡成功后根据时间弹出提示
     */
    fun showMsgDialog(time: String){

        // time is the sign button's "HH:mm:ss" text; for "20:05:13" the hour is 20, so the dialog
        // appears showing "20:05". Any hour below 20 shows nothing.
        if (time.isNotEmpty()) {
            val hms = time.split(":")
            val hour = hms[0].toInt()

            // The date line uses the device clock, not the ticking clock.
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            val date = sdf.format(Date(System.currentTimeMillis()))

            val typeArrays = resources.getStringArray(UserArrayIds.user_msg)
            if (hour >= 20) {
                val dialog = TextMsgDialog.MsgDialogBuild(this)
                    .setTimeText("${hms[0]}:${hms[1]}")
                    .setDateText(date)
                    .setNameText(AppUtils.getPersonInfo()?.name ?: "")
                    .setContentText(typeArrays[Random().nextInt(typeArrays.size - 1) + 1])
                    .build()
                dialog.show()
            }
        }
    }

    /**
     * 发送请求考勤
     */
    private fun submitSign(address: String, lat: Double, lng: Double, remark: String, ifOutSide: Boolean, titile: String){
        // The time is read from the displayed clock when the request starts, so the dialog after
        // success shows the time of the tap.
        val signTime = findViewById<TextView>(ResourceId.sign_button_time).text.toString()
        val json = JsonObject()
        json.addProperty("locationType", "LBS")
        json.addProperty("title", titile)
        json.addProperty("address", address)
        json.addProperty("lat", lat)
        json.addProperty("lng", lng)
        json.addProperty("remark", remark)
        json.addProperty("ifOutSide", ifOutSide)

        // The JSON body always has locationType "LBS"; ifOutSide is false for in-range signs and
        // true for the dialog path.
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())

        showLoadingDialog()
        // The button is locked before the request so that repeated taps are turned away with the
        // 15-second message.
        buttonisEnabled = false
        val subscription = UserDataManager.getInstance(this)
            .signIn(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<SameRecordsData>>() {
                override fun success(data: ResponseModel<SameRecordsData>) {
                    dismissLoadingDialog()
                    if (data.code == "0000") {
                        toast(this@UserSignInActivity, "打卡成功")
                        showMsgDialog(signTime)
                        // After success the records are reloaded and the countdown starts;
                        // buttonisEnabled stays false until the countdown sends message 9.
                        loadSignRecords()
                        startCountdown()
                    } else {
                        toast(this@UserSignInActivity, "打卡失败:"+data.message)
                        buttonisEnabled = true
                    }
                }

                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                    buttonisEnabled = true
                    toast(this@UserSignInActivity, "打卡失败")
                }
            })

        addDisposable(subscription)
    }

    /**
     * Checks run in a fixed order: fake-location risk, then a usable fix (isSign), then the lock,
     * then in or out of range.
     */
    private fun onSignClick() {
        if (fakeLocationRisk) {
            toast(
                this,
                "检测到可能存在虚拟定位软件，请卸载该软件后，重新打卡"
            )
        } else
        if (isSign) {
            if (buttonisEnabled) {
                if (inRange) {
                    // The in-range place comes from LocationHelper and is read again for each
                    // field.
                    val address = LocationHelper.getInstance().getInRangeLocation()?.address!!
                    val lat = LocationHelper.getInstance().getInRangeLocation()?.lat!!
                    val lng = LocationHelper.getInstance().getInRangeLocation()?.lng!!
                    val title = LocationHelper.getInstance().getInRangeLocation()?.title!!

                    submitSign(address, lat, lng, "", false, title)
                } else {
                    //判断网络是否可用
                    if (NetworkUnit.isNetworkAvailable(this)) {

                        dialog = ApplyForDialog.ApplyForDialogBuild(this)
                            .setTitle(
                                "外勤签到"
                            ).setLocation(
                                LocationHelper.getInstance().getCurrentSignIn()?.title?:""
                            ).setPreciseLocation(
                                LocationHelper.getInstance().getCurrentSignIn()?.address?:""
                            ).setConfirmListener(object: View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // A place picked in UserLocationChooseActivity wins over the
                                    // current sign-in place; missing fields are sent as "" or 0.0.
                                    val bean = if (LocationHelper.getInstance().getChosenSignIn() == null) LocationHelper.getInstance().getCurrentSignIn() else LocationHelper.getInstance().getChosenSignIn()
                                    submitSign(
                                        bean?.address?:"",
                                        bean?.latitude?:0.0,
                                        bean?.longitude?:0.0,
                                        dialog?.getInputText()!!,
                                        true,
                                        bean?.title?:""
                                    )
                                }
                            })
                            .setChooseListener(object: View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // The picker opens at the current sign-in coordinates and
                                    // city; its result returns through onActivityResult, which
                                    // updates this dialog.
                                    val intent = Intent(this@UserSignInActivity, UserLocationChooseActivity::class.java)
                                    intent.putExtra(
                                        "latitude",
                                        LocationHelper.getInstance().getCurrentSignIn()?.latitude?:0.0
                                    )
                                    intent.putExtra(
                                        "longitude",
                                        LocationHelper.getInstance().getCurrentSignIn()?.longitude?:0.0
                                    )
                                    intent.putExtra(
                                        "cityCode",
                                        LocationHelper.getInstance().getLocation()?.cityCode
                                    )
                                    startActivityForResult(
                                        intent, PageRequestCode.LOCATIONCHOOSE.requestCode)
                                }
                            })
                            .build()

                        dialog?.show()

                    } else {
                        showLocateFailed()
                        toast(
                            this,
                            "网络不可用，定位失败，不能签到"
                        )
                    }

                }
            } else {
                toast(
                    this,
                    "15秒内不能重复签到，请稍后在进行操作"
                )
            }

        } else {
            showLocateFailed()
            toast(
                this,
                "定位失败，不能签到"
            )
        }
    }

    private fun dpToPx(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 450dp at density
        // 2.625 gives 1181.25 + 0.5 = 1181.75, which becomes 1181.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * The button fades to 0.7 once the record list would crowd it: with the map expanded at two or
     * more records, collapsed at four or more. With three records it is faded when expanded and
     * fully opaque when collapsed.
     */
    private fun updateSignButtonAlpha(list: List<SignRecordListData>) {
        if (mapExpanded) {
            if (list.size >= 2) {
                findViewById<LinearLayout>(ResourceId.sign_button).alpha = 0.7f
            } else {
                findViewById<LinearLayout>(ResourceId.sign_button).alpha = 1.0f
            }
        } else {
            if (list.size > 3) {
                findViewById<LinearLayout>(ResourceId.sign_button).alpha = 0.7f
            } else {
                findViewById<LinearLayout>(ResourceId.sign_button).alpha = 1.0f
            }
        }
    }

    private fun startCountdown() {
        // index counts whole seconds; at 15 the thread posts message 9 and interrupts itself, so
        // the next loop check ends it.
        var index = 0
        buttonThread = Thread(Runnable {
            while (!buttonThread?.isInterrupted!!) {
                try {
                    Thread.sleep(1000)
                    index++
                    if (index == 15) {
                        handler.obtainMessage(9).sendToTarget()
                        buttonThread?.interrupt()
                    }
                }catch (e: InterruptedException){
                    e.printStackTrace()
                    break
                }
            }
        })
        buttonThread?.start()
    }

    /**
     * Left empty; onCreate calls it before wiring the views.
     */
    override fun init() {}

    companion object {
        /**
         * Launches the screen with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, UserSignInActivity::class.java))
        }
    }
}
