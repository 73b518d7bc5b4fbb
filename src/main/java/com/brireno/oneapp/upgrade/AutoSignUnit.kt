/*
 * Runs an automatic sign-in for MainActivity. Once location permission is granted and location
 * services are on, it loads the cached automatic settings and the cached same-day records if they
 * are missing. It then fetches the location settings together with the server's current time and
 * fills the location list, either from the local database or from the server. The server time
 * gives a clock offset, and that offset stamps the submitted sign-in. Windows that are enabled,
 * contain the server time and hold no record yet are sorted; if any remain, a location fix is
 * matched and a sign-in is posted, after which a broadcast is sent. Most failing steps show the
 * frozen dialog, at most once per instance.
 */
package com.brireno.oneapp.upgrade

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.brireno.modulebase.BaseEnum
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.AutomaticData
import com.brireno.moduleuser.data.bean.signin.SameRecordsData
import com.brireno.moduleuser.database.UserDatabaseHolder
import com.brireno.moduleuser.until.DateUtils
import com.brireno.moduleuser.until.MapUtils
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.moduleuser.until.SignTimeUtils
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.ui.MainActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.ParseException
import java.util.Date

/** Time Format: yyyy-MM-dd HH:mm:ss */
class AutoSignUnit(private val activity: MainActivity) : CoroutineScope {
    /**
     * Coroutines launched by getSignMsg run on this main-thread scope and switch to Dispatchers.IO
     * only for network and database work; nothing here cancels it.
     */
    private val scope = MainScope()
    override val coroutineContext
        get() = scope.coroutineContext

    /**
     * The location client is started in signWithAutomatics, only paused by onAppStopped and
     * released by stop.
     */
    private val mapUtils = MapUtils(activity) // map util

    /**
     * Filled from the last location-settings response in yyyy-MM-dd HH:mm:ss form; filterAutomatic
     * and the range check in signWithAutomatics both read it.
     */
    private var curTime = "" // 实时间
    private var isMatched = false // 是否原地匹配
    /**
     * Server time minus local time in milliseconds. formatTime unwraps it with !!, so getSignMsg
     * returns early when it is null and never starts a sign-in in that case.
     */
    private var timeOffset: Long? = 0L
    /**
     * Set to false after the first dialog and never reset here, so later failures on this instance
     * stay silent.
     */
    private var frozenDialogPending = true

    companion object {
        private const val F_TIME = "time"
        private const val T_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss"
        /**
         * Preference key for the sign value of the location list last stored in the database;
         * getSignMsg compares it with the server's sign.
         */
        private const val T_SETTING_LOCATION = "_setting_location1"
    }

    /**
     * 判断有无权限，有就执行, 没有就重新申请
     */
    @SuppressLint("CheckResult")
    fun requestPermissionAndSign(b: FragmentActivity?) {
        // A null activity makes the call do nothing.
        b?.let { fragmentActivity ->
            try {
                // RxPermissions emits a single Boolean, which is true only when both location
                // permissions are granted.
                RxPermissions(fragmentActivity)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe {
                        if (it) {
                            val status = fragmentActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            // From API 28 the system location switch decides; below that, either
                            // the network or the GPS provider is enough. When location is off
                            // nothing happens, and no dialog is shown.
                            val locationEnable: Boolean =
                                if (Build.VERSION.SDK_INT >= 28) status.isLocationEnabled else status.isProviderEnabled(
                                    LocationManager.NETWORK_PROVIDER
                                ) || status.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            if (locationEnable) {
                                getSignMsg()
                            }
                        } else {
                            showFrozenDialog()
                        }
                    }
            } catch (ex: IllegalStateException) {
                showFrozenDialog()
                ex.printStackTrace()
            }
        }
    }

    /**
     * 判断点到点的地点是否有跟新，如果跟新了，请求新地点
     */
    private fun getSignMsg() {
        // The steps run in a fixed order, and each failing step returns after the dialog, so later
        // steps never run without settings, records or a time offset.
        launch {
            // Settings are fetched only while the cache is null; an empty body counts as failure
            // and leaves the cache null, so the next run fetches again.
            if (SignInUntilV2.getInstance(activity).automatics == null) {
                try {
                    val mData = DataManager.getInstance(activity).getAutoSettings()
                    if (mData.code == "0000") {
                        if (mData.body.isNullOrEmpty()) {
                            showFrozenDialog()
                            return@launch
                        }
                        SignInUntilV2.getInstance(activity).automatics = mData.body
                    } else {
                        showFrozenDialog()
                        return@launch
                    }
                } catch (e: Exception) {
                    showFrozenDialog()
                    return@launch
                }
            }

            // A success response with a null body leaves the records empty without a dialog and
            // goes on. Duplicate records with the same signTime are kept once.
            if (SignInUntilV2.getInstance(activity).sameRecords.isNullOrEmpty()) {
                try {
                    val dataN = withContext(Dispatchers.IO) {
                        UserDataManager.getInstance(activity).getSameRecordsAsync()
                    }
                    if (dataN.code == "0000") {
                        dataN.body?.let { body ->
                            SignInUntilV2.getInstance(activity).sameRecords = body.distinctBy {
                                it.signTime
                            }.toMutableList()
                        }
                    } else {
                        showFrozenDialog()
                        return@launch
                    }
                } catch (e: Exception) {
                    showFrozenDialog()
                    return@launch
                }
            }

            // The stored sign value is sent with the request.
            val signTime = SharePreHelper.getInstance().getTextData(T_SETTING_LOCATION)
            try {
                val res = withContext(Dispatchers.IO) {
                    UserDataManager.getInstance(activity).getLocationSettingAsync(signTime)
                }
                if (res.code == "0000") {
                    val sTime = SharePreHelper.getInstance().getTextData(T_SETTING_LOCATION)
                    val data = res.body ?: return@launch

                    val cTime = data.curTime
                    if (cTime.isNullOrEmpty()) {
                        showFrozenDialog()
                        return@launch
                    } else {
                        curTime = cTime
                    }

                    // If the server clock reads 90000 ms ahead of the device, the offset is 90000
                    // and formatTime adds it to the local clock.
                    timeOffset = calcTimeOffset(cTime)

                    if (timeOffset == null) {
                        showFrozenDialog()
                        return@launch
                    }

                    // When the signs match, the locations come from the database. Otherwise the
                    // server list replaces the database, and the new sign is saved only after that
                    // write succeeds; a failing write leaves the old sign, so the next run fetches
                    // again.
                    if (sTime == data.sign) {
                        listLocation()
                        val list = SignInUntilV2.getInstance(activity).locations
                        if (!list.isNullOrEmpty())
                            startSignIn(SignInUntilV2.getInstance(activity).automatics)
                    } else {
                        // With no user bus values every location is kept. Otherwise only locations
                        // whose bu is non-empty and listed in userBus are kept.
                        SignInUntilV2.getInstance(activity).setLocationList(if (UserHelper.getInstance().userBus.isEmpty()) {
                            data.loc
                        } else {
                            data.loc?.filter {
                               it.bu.isNullOrEmpty().not() && UserHelper.getInstance().userBus.contains(it.bu.toString())
                            }
                        })
                        val list = SignInUntilV2.getInstance(activity).locations
                        // The sign-in starts before the database write, using the list that was
                        // just set.
                        if (!list.isNullOrEmpty())
                            startSignIn(SignInUntilV2.getInstance(activity).automatics) // 点到点自动签到

                        withContext(Dispatchers.IO) {
                            UserDatabaseHolder.getDatabase(activity).locationDao().clearLocations()
                            UserDatabaseHolder.getDatabase(activity).locationDao().insertLocations(data.loc!!)
                        }

                        SharePreHelper.getInstance().setTextData(T_SETTING_LOCATION, data.sign) // settings
                    }
                } else {
                    showFrozenDialog()
                    return@launch
                }
            } catch (e: Exception) {
                L.i("--- 查看点到点是否有跟新 e $e")
                showFrozenDialog()
            }
        }
    }

    /**
     * With "time" the result is a full timestamp, and with any other value only the date; both use
     * local time plus timeOffset.
     */
    private fun formatTime(last: String): String {
        val localClock = System.currentTimeMillis()
        val corrected = localClock + timeOffset!!
        val format = if (last == F_TIME) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd"
        return DateUtils.formatMillis(corrected, format)
    }

    // offset between the server time and the local clock, null if the server time can't be parsed
    private fun calcTimeOffset(time: String): Long? {
        return try {
            // A null parse result falls back to the current Date, which gives an offset near zero;
            // only an exception yields null.
            val serverDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss")
                ?: Date()
            val exclusive = DateUtils.toMillis(serverDate)
            exclusive - System.currentTimeMillis()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * filter automatic settings makes sure the right time to sign
     */
    private fun filterAutomatic(stamp: String, automatics: List<AutomaticData>) {
        try {
            val newList: MutableList<AutomaticData> = ArrayList()
            // Each window's "HH:mm" is joined with today's date and ":00", for example "08:30"
            // becomes "<today> 08:30:00". A window is kept when it is enabled and contains the
            // stamp, with both ends inclusive.
            automatics.mapNotNullTo(ArrayList()) {
                val beginTimeFull = "${TimeFomateUtils.getToDay()} ${it.beginTime}:00"
                val endTimeFull = "${TimeFomateUtils.getToDay()} ${it.endTime}:00"

                val startTime = TimeFomateUtils.stringToLong(beginTimeFull, T_FORMAT_TIME)
                val endTime = TimeFomateUtils.stringToLong(endTimeFull, T_FORMAT_TIME)
                val currentTime = TimeFomateUtils.stringToLong(stamp, T_FORMAT_TIME)

                if (startTime <= currentTime && endTime >= currentTime && it.enable) it
                else null
            }.forEach {
                newList.add(it)
            }
            // The sort puts the windows in ascending order of begin time. When no window matches,
            // the dialog is shown instead.
            if (newList.size > 1) {
                newList.sortWith(SignTimeComparator())
            }
            if (newList.isNotEmpty()) signWithAutomatics(newList) else showFrozenDialog()
        } catch (e: Exception) {
            showFrozenDialog()
            L.i("--- getSignList e $e")
        }
    }

    @Throws(ParseException::class)
    private fun signWithAutomatics(automatics: List<AutomaticData>) {
        val list: MutableList<AutomaticData> = ArrayList()
        // Keeps only the windows that hold no existing record.
        automatics.forEach {
            val isFree = isFreeInRange(SignInUntilV2.getInstance(activity).sameRecords, it)
            if (isFree) {
                list.add(it)
            }
        }
        var flag = false
        // The flag turns true if any free window's range check for curTime returns 0. If every
        // window already has a record, the dialog is shown.
        for (data in list) {
            val res: Int = SignTimeUtils.getInstance().checkTimeInRange(curTime, data.beginTime, data.endTime)
            if (res == 0) {
                flag = true
            }
        }

        if (flag) {
            // 开始定位
            mapUtils.initLocationClient { aMapLocation ->
                if (aMapLocation.errorCode == 0) {
                    isMatched = SignInUntilV2.getInstance(activity).matchLocation(aMapLocation)
                    if (isMatched) {
                        val location = SignInUntilV2.getInstance(activity).matchedLocation
                        location?.let {
                            // 匹配成功，直接签到
                            val address = it.address ?: aMapLocation.address
                            val lat = aMapLocation.latitude.toFloat()
                            val lng = aMapLocation.longitude.toFloat()
                            val signInAddress = it.title ?: aMapLocation.aoiName
                            submitSign(activity, address, lat, lng, signInAddress)
                        }
                    }
                }
            }
            // The callback is registered before locating starts, so the first fix reaches it.
            mapUtils.startLocation()
        } else {
            showFrozenDialog()
        }
    }

    /**
     * Null settings become an empty list, so filterAutomatic finds no window and shows the dialog.
     */
    private fun startSignIn(automatics: List<AutomaticData>?) {
        try {
            filterAutomatic(curTime, automatics ?: arrayListOf())
        } catch (e: Exception) {
            showFrozenDialog()
            L.i("--- startSignIn e $e")
        }
    }

    /**
     * With no records every window is free. A record with a null signTime is parsed from an empty
     * string.
     */
    private fun isFreeInRange(records: List<SameRecordsData>?, auto: AutomaticData): Boolean {
        if (records.isNullOrEmpty()) return true

        val notFreeRecords: MutableList<SameRecordsData> = ArrayList()
        val beginTime = SignTimeUtils.getInstance().parseSignTimeMillis(auto.beginTime)
        val endTime = SignTimeUtils.getInstance().parseSignTimeMillis(auto.endTime)

        // A record counts against the window when its time falls inside it, with both ends
        // inclusive. For a window from 08:00 to 09:00, a record at 08:45 makes it not free.
        records.mapNotNullTo(ArrayList()) {
            val signTime = it.signTime ?: ""
            val stamp = TimeFomateUtils.stringToLong(signTime, T_FORMAT_TIME)
            val isNotFree = beginTime <= stamp && endTime >= stamp
            if (isNotFree) it else null
        }.forEach {
            notFreeRecords.add(it)
        }

        return notFreeRecords.isEmpty()
    }

    // add records
    private fun submitSign(context: Context, address: String, lat: Float, lng: Float, signInAddress: String) {
        // When the risk check is true, the method returns without a request and without a dialog.
        if (AppUtils.isExistRisk(context)) return
        // signTime is the server-corrected time and is reused in the broadcast.
        val signTime = formatTime("time")
        val json = JsonObject()
        json.addProperty("locationType", "LBS")
        json.addProperty("signTime", signTime)
        json.addProperty("workDate", formatTime("day"))
        json.addProperty("title", signInAddress) // 当前位置
        json.addProperty("address", address) // 当前位置
        json.addProperty("lat", lat)
        json.addProperty("lng", lng)
        json.addProperty("ifOutSide", false)
        json.addProperty("handle", "HAND")
        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())
        L.i("--- sign json $json")
        val dis = UserDataManager.getInstance(activity).signIn(requestBody).compose(RxSchedulers.compose())
        val callback = object : ResponseCallBack<ResponseModel<SameRecordsData>>() {
            override fun success(data: ResponseModel<SameRecordsData>) = if (data.code == "0000") {
                val intent = Intent()
                val bundle = Bundle()
                intent.action = "com.signIn.receiver"
                // Drops the last three characters, the seconds, so "...08:45:12" becomes
                // "...08:45".
                bundle.putString("time", signTime.subSequence(0, signTime.length - 3).toString())
                bundle.putString("address", signInAddress)
                bundle.putInt("index", 0)
                intent.putExtras(bundle)
                // The explicit component is set from API level O on, since Android 8.0
                // restricts implicit broadcasts to manifest-declared receivers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.component = ComponentName(context.packageName, "com.brireno.oneapp.SignInReceiver")
                }
                // The new record goes to the front of the cached records, so isFreeInRange treats
                // this window as taken on the next run.
                data.body?.let {
                    SignInUntilV2.getInstance(activity).sameRecords?.add(0, it)
                }
                activity.sendBroadcast(intent)
            } else {
                showFrozenDialog()
            }

            override fun failure(code: Int, msg: String) {
                L.e("--- signIn $code $msg")
                showFrozenDialog()
            }
        }
        // The request runs only once it is subscribed here; a response code other than "0000" and
        // a failure both show the dialog.
        dis.subscribeWith(callback)
        io.reactivex.disposables.CompositeDisposable().add(callback)
    }

    /**
     * With no user bus values every stored location is loaded. Otherwise locations are loaded by
     * listUserBu with duplicate ids removed, and the database read runs on IO.
     */
    private suspend fun listLocation() {
        SignInUntilV2.getInstance(activity).setLocationList(if (UserHelper.getInstance().userBus.isEmpty()) {
            withContext(Dispatchers.IO) {
                UserDatabaseHolder.getDatabase(activity).locationDao().getAllLocations()
            }
        } else {
            val listUserBu = UserHelper.getInstance().listUserBu
            withContext(Dispatchers.IO) {
                UserDatabaseHolder.getDatabase(activity).locationDao().getLocationsByIds(listUserBu.distinct())
            }
        })
    }

    /**
     * Both arguments are cast to AutomaticData, so any other element type throws
     * ClassCastException. The strings share one date prefix, so comparing them orders the windows
     * by begin time.
     */
    class SignTimeComparator<T> : Comparator<T> {
        override fun compare(o1: T?, o2: T?): Int {
            return compareValues(
                "${DateUtils.getToday()} ${(o1 as AutomaticData).beginTime}:00",
                "${DateUtils.getToday()} ${(o2 as AutomaticData).beginTime}:00"
            )
        }

    }

    /**
     * Guards against stacking dialogs: only the first call on this instance shows one.
     */
    private fun showFrozenDialog() {
        if (frozenDialogPending) {
            activity.showDialog(BaseEnum.ShowFrozen)
            frozenDialogPending = false
        }
    }

    /**
     * Runs the whole chain: permission, then location check, then getSignMsg.
     */
    fun start() {
        requestPermissionAndSign(activity)
    }

    /**
     * Releases the location client for good, unlike onAppStopped, which only pauses it.
     */
    fun stop() {
        mapUtils.destroyLocation()
    }

    /**
     * The settings changed; the cached ones were already updated by the caller, so the windows
     * are checked again.
     */
    fun refresh() {
        start()
    }

    /**
     * The app is back in the foreground: a window may have opened meanwhile, so it is checked again.
     */
    fun onAppResumed() {
        start()
    }

    /**
     * The app went to the background: locating stops until it returns.
     */
    fun onAppStopped() {
        mapUtils.stopLocation()
    }
}
