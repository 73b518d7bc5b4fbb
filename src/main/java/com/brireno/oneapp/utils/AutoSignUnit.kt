/*
 * Schedules and performs automatic location-based sign-ins against time windows taken from the
 * server's sign-in settings. fetchSignInSettings loads settings from SignHelper's cache or the
 * network, then signFromCache works out the device-to-server clock offset and buildPendingList
 * keeps the enabled windows that have not yet ended. The head of pendingSignList goes through
 * submitSign, which checks today's records. Depending on where the adjusted time falls, it then
 * locates the device and uploads, waits on a Timer, or moves to the next window via
 * skipToNextSign. The calls share state through signMsg, pendingSignList, timer and the repeating
 * flag, and network failures are not reported.
 */
package com.brireno.oneapp.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Build

import androidx.fragment.app.FragmentActivity

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.google.gson.JsonObject
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.AutomaticData
import com.brireno.moduleuser.data.bean.SignInSettingData
import com.brireno.moduleuser.data.bean.SignMsgData
import com.brireno.moduleuser.data.bean.SignRecordListData
import com.brireno.moduleuser.until.DateUtils
import com.brireno.moduleuser.until.MapUtils
import com.brireno.moduleuser.until.SignHelper
import com.brireno.oneapp.App
import com.tbruyelle.rxpermissions2.RxPermissions

import d.d.a.a.a.d_4

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import okhttp3.MediaType
import okhttp3.RequestBody

import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AutoSignUnit constructor(private val context: Context) {

    /**
     * Wraps location requests; submitSign gives it a fresh listener each time the current time
     * falls inside a window.
     */
    private var mapUtils: MapUtils

    //时间偏差
    private var timeOffset: Long = 0
    //时间对比的结果,为true代表服务器返回的时间大于当前系统时间
    private var timeAhead = true

    //签到信息
    private var signMsg: SignMsgData? = null
    //签到自动设置接口返回的数据
    private var autoSignInfos: MutableList<AutomaticData> = ArrayList()

    /**
     * Holds the enabled windows that have not ended, in settings order. Index 0 is the window
     * being handled, and the timer task, scheduleSign and skipToNextSign all read that head.
     */
    private val pendingSignList = ArrayList<AutomaticData>()

    init {
        mapUtils = MapUtils(context)
    }

    fun setSignRecords(list: List<SignRecordListData>) {
        //the records are not kept
    }

    /**
     * True while the timer fires at a fixed period. submitSign then keeps that timer running
     * instead of cancelling it, and a failed range check does not start another one.
     */
    private var repeating = false
    /**
     * Holds the most recently scheduled timer; cancelSchedule, reset and submitSign cancel through
     * it.
     */
    private var timer: Timer? = null

    fun getPendingSignList(): List<AutomaticData> {
        return pendingSignList
    }

    /**
     * Cached auto-sign infos skip the network call. Otherwise, a response with code "0000" and a
     * body stores the locations, the auto infos and the clock offset, then continues through
     * signFromCache; failures are ignored.
     */
    fun fetchSignInSettings() {
        if (SignHelper.getInstance().getAutoSignInfos() != null) {
            signFromCache()
            return
        }
        val subscription = UserDataManager.getInstance(context).getSignInSetting().compose(RxSchedulers.compose())
        val mCallback = object : ResponseCallBack<ResponseModel<SignInSettingData>>() {
            override fun success(response: ResponseModel<SignInSettingData>) {
                if (response.code == "0000") {
                    val data = response.body
                    if (data != null) {
                        val list = data.locations
                        if (list != null) {
                            SignHelper.getInstance().saveLocations(list)
                        }
                        val autoData = data.autoSignInInfos
                        if (autoData != null) {
                            SignHelper.getInstance().saveAutoSignInfos(autoData)
                        }
                        //保存服务器和当前手机的时间偏差
                        SignHelper.getInstance().saveTimeOffset(millisUntil(data.curTime))
                        signFromCache()
                    }
                }
            }

            override fun failure(code: Int, message: String) {

            }
        }
        subscription.subscribeWith(mCallback)
        CompositeDisposable().add(mCallback)
    }

    private fun formatCurrentTime(): String {
        // Approximates the server clock from the device clock. With the server 5 s ahead,
        // timeOffset is 5000 and timeAhead is true, so 10:00:00 on the device formats as 10:00:05.
        val holiday = if (timeAhead) System.currentTimeMillis() + timeOffset else System.currentTimeMillis() - timeOffset
        return DateUtils.formatTime(holiday, "yyyy-MM-dd HH:mm:ss")
    }

    private fun signFromCache() {
        //set cache to signMsg property
        val list = SignHelper.getInstance().getLocations() ?: ArrayList()
        // curTime starts as the cached server time and is used to compute the offset and build the
        // list; later attempts overwrite it with formatCurrentTime.
        signMsg = SignMsgData(SignHelper.getInstance().getCurTime(), list)
        // Infos are loaded only while the list is empty, so reset is needed before newly saved
        // settings take effect.
        if (autoSignInfos.isEmpty()) {
            autoSignInfos.addAll(SignHelper.getInstance().getAutoSignInfos() ?: ArrayList())
        }
        // A missing curTime returns early, and any exception from parsing or from the first
        // submission is swallowed here.
        try {
            computeTimeOffset(signMsg?.curTime ?: return)
            buildPendingList(signMsg?.curTime ?: return, autoSignInfos, signMsg ?: return)
        } catch (e: Exception) {
        }

    }

    /**
     * Stops the current timer and clears repeating, so the next submitSign treats any timer as
     * one-shot.
     */
    fun cancelSchedule() {
        repeating = false
        timer?.cancel()
    }

    /**
     * Needs at least two windows so that a next head exists. Dropping the head and clearing
     * repeating lets submitSign cancel the old timer before it acts on the new window.
     */
    fun skipToNextSign() {
        if (pendingSignList.size <= 1) return
        repeating = false

        //update the pendingSignList
        pendingSignList.removeAt(0)

        //update the curTime property in signMsg
        signMsg?.run {
            curTime = formatCurrentTime()
            submitSign(pendingSignList[0], this)
        }
    }

    //get the time's offset between the current time of the device and the server's
    private fun computeTimeOffset(curTimeOnServer: String) {
        //save the time changed from string to data
        val curTimeOnServerDate = DateUtils.parseDate(curTimeOnServer, "yyyy-MM-dd HH:mm:ss")
        // The server time must parse with the pattern or the non-null assertion throws, which
        // signFromCache catches.
        val currentMillis = DateUtils.toMillis(curTimeOnServerDate!!)
        val curTimeOnLocal = System.currentTimeMillis()
        //judge the device or the server whichever is ahead
        //get the offset after deciding
        if (currentMillis > curTimeOnLocal) {
            timeOffset = currentMillis - curTimeOnLocal
        } else {
            timeOffset = curTimeOnLocal - currentMillis
            timeAhead = false
        }
    }

    /**
     * Today's records are fetched first; if any falls inside this window, nothing more happens for
     * it.
     */
    private fun submitSign(automatic: AutomaticData, msg: SignMsgData) {
        val subscription = UserDataManager.getInstance(context)
            .getSignRecords(DateUtils.getCurrentDate()).compose(RxSchedulers.compose())
        val callback = object : ResponseCallBack<ResponseModel<List<SignRecordListData>>>() {
            @SuppressLint("WrongConstant")
            override fun success(response: ResponseModel<List<SignRecordListData>>) {

                if (response.code == "0000") {
                    val signData = response.body
                    if (signData != null) {
                        setSignRecords(signData)
                        if (hasNoRecordInWindow(signData, automatic)) {
                            // A result of 0 leads to locating the device, 1 to a timed wait via
                            // getWaitTime, and any other value to skipping to the next window.
                            val result = SignHelper.getInstance().compareSignTime(msg.curTime, automatic.beginTime, automatic.endTime)
                            // A one-shot timer is cancelled before acting, while a repeating timer
                            // keeps running so that retries continue.
                            if (!repeating) {
                                timer?.cancel()
                            }
                            when (result) {
                                0 -> {
                                    val locationListener = object : AMapLocationListener {
                                        override fun onLocationChanged(location: AMapLocation) {
                                            // Only fixes with error code 0 are used. A fix outside
                                            // every configured location starts a 3-second
                                            // repeating retry unless one is already running.
                                            if (location.errorCode == 0) {
                                                SignHelper.getInstance().setLocation(location)
                                                locationReady = SignHelper.getInstance().isInSignRange(msg.locations)
                                                if (locationReady) {
                                                    val location = SignHelper.getInstance().getMatchedLocation()
                                                    // The matched location's fields are asserted
                                                    // non-null, and its title is what the result
                                                    // broadcast reports as the address.
                                                    uploadLocationSign(context, location!!.address!!, location.lat!!.toFloat(), location.lng!!.toFloat(), location.title!!)
                                                } else if(!locationReady && !repeating) {
                                                    scheduleSign(0, 3000)
                                                }
                                            }
                                        }
                                    }
                                    mapUtils.initLocation(listener = locationListener)
                                    mapUtils.startLocation()
                                }
                                // Before the window opens, a one-shot timer runs after the delay
                                // from getWaitTime.
                                1 -> scheduleSign(SignHelper.getInstance().getWaitTime(msg.curTime, automatic.beginTime), 0)
                                else -> {
                                    L.e("超过最后签到时间")
                                    timer?.cancel() //取消计时签到
                                    // Moves on through the instance held by App rather than
                                    // calling this one directly.
                                    App.getInstance().autoSign?.skipToNextSign()
                                }
                            }
                        }
                    }
                }
            }

            override fun failure(code: Int, message: String) {

            }
        }
        subscription.subscribeWith(callback)
        CompositeDisposable().add(callback)
    }

    private var locationReady = false
    private fun uploadLocationSign(context: Context, address: String, lat: Float, lng: Float, title: String) {
        // Nothing is uploaded when AppUtils.isExistRisk returns true.
        if (AppUtils.isExistRisk(context))  return
        val signType = ""
        val remark = ""
        val ifOutSide = false
        // The body is JSON with location type LBS, an empty remark and signType, and ifOutSide
        // false.
        val locationType = "LBS"
        val signJson = JsonObject()
        signJson.addProperty("locationType", locationType)
        signJson.addProperty("title", title)
        signJson.addProperty("address", address)
        signJson.addProperty("lat", lat)
        signJson.addProperty("lng", lng)
        signJson.addProperty("remark", remark)
        signJson.addProperty("signType", signType)
        signJson.addProperty("ifOutSide", ifOutSide)
        val locationJson = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), signJson.toString())
        val rxSubscriber = UserDataManager.getInstance(context).signIn(locationJson)
                .compose(RxSchedulers.compose())
        // The result callback broadcasts the outcome, passing title as its address.
        val c = SignInResultCallback(title, context)
        rxSubscriber.subscribeWith(c)
        CompositeDisposable().add(c)
    }

    /**
     * 检查定位权限是否可用
     */
    @SuppressLint("CheckResult")
    fun checkLocationEnabled(activity: FragmentActivity?): Boolean {
        // Requests coarse and fine location permission. Once granted, location must be switched on
        // (isLocationEnabled from API 28, otherwise the network or GPS provider), and
        // d_4.a().a("_setting_signIn", true) must return true.
        if (activity != null) {
            var hasEnabled = false
            val rxPermissions = RxPermissions(activity)

            rxPermissions
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(t: Boolean) {
                            if (t) {
                                val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                                val enabled: Boolean
                                if (Build.VERSION.SDK_INT >= 28) {
                                    enabled = locationManager.isLocationEnabled
                                } else {
                                    enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                }
                                if (enabled && d_4.a().a("_setting_signIn", true)) {
                                    hasEnabled = true
                                }
                            }
                        }
                    })
            // Returns hasEnabled as the consumer has set it by this point; a null activity gives
            // false.
            return hasEnabled
        } else {
            return false
        }
    }

    /**
     * 重置自动签到
     */
    fun reset() {
        // Clearing autoSignInfos makes signFromCache reload them from SignHelper next time.
        repeating = false
        autoSignInfos.clear()
        timer?.cancel()
    }

    /**
     * 重复签到执行
     * @param period 循环时间
     */
    private fun scheduleSign(wait: Long, period: Long) {
        L.i("--- $wait  $period")
        // A wait of 0 means repeating mode, a negative wait submits at once with no timer, and a
        // positive wait schedules a single run.
        if (wait == 0L) {
            repeating = true
        } else if (wait < 0) {
            signMsg?.run {
                curTime = formatCurrentTime()
                submitSign(pendingSignList[0], this)
            }
            return
        }
        timer = Timer()

        // Each run refreshes curTime from the adjusted clock and resubmits the current head.
        val task = object : TimerTask() {
            override fun run() {
                signMsg?.run {
                    curTime = formatCurrentTime()
                    submitSign(pendingSignList[0], this)
                }
            }
        }

        // With a period of 3000, the first repeat fires after 1500 ms and then every 3000 ms.
        if (repeating) {
            timer?.schedule(task, period / 2, period)
        } else {
            timer?.schedule(task, wait)
        }
    }

    /**
     * Window bounds and record times are compared in milliseconds, with both ends inclusive. Each
     * signTime must parse with the pattern or the assertion throws.
     */
    private fun hasNoRecordInWindow(list: List<SignRecordListData>, automatic: AutomaticData): Boolean {
        val timeRangeList: MutableList<SignRecordListData> = ArrayList()
        val morning = SignHelper.getInstance().timeToMillis(automatic.beginTime)
        val night = SignHelper.getInstance().timeToMillis(automatic.endTime)
        val recordList = list.filter {
            val currentTime = DateUtils.toMillis(DateUtils.parseDate(it.signTime,"yyyy-MM-dd HH:mm:ss")!!)
            (morning <= currentTime && night >= currentTime)
                    || DateUtils.toMillis(DateUtils.parseDate(it.signTime,"yyyy-MM-dd HH:mm:ss")!!) == morning || DateUtils.toMillis(DateUtils.parseDate(it.signTime,"yyyy-MM-dd HH:mm:ss")!!) == night
        }
        timeRangeList.addAll(recordList)
        return timeRangeList.isEmpty()
    }

    /**
     * Keeps enabled windows that start at or after the server time or contain it. At 12:00,
     * 09:00–10:00 is dropped, while 11:30–12:30 and 17:00–18:00 stay in their original order.
     */
    private fun buildPendingList(curTimeOnServer: String, autoSignInfos: List<AutomaticData>, signMsgData: SignMsgData) {
        pendingSignList.clear()
        val curTimeOnServerDate = DateUtils.parseDate(curTimeOnServer, "yyyy-MM-dd HH:mm:ss")
        val currentMillis = DateUtils.toMillis(curTimeOnServerDate!!)
        //select the enabled of signInDatas to temp
        val temp = autoSignInfos.filter {
            if (it.enable) {
                SignHelper.getInstance().timeToMillis(it.beginTime) >= currentMillis || (SignHelper.getInstance().timeToMillis(it.beginTime) <= currentMillis && SignHelper.getInstance().timeToMillis(it.endTime) >= currentMillis) || (currentMillis == SignHelper.getInstance().timeToMillis(it.endTime)) } else false
        }

        //assign temp to pendingSignList property
        pendingSignList.addAll(temp)
        if (pendingSignList.isNotEmpty()) {
            //here just check the first one in pendingSignList
            submitSign(pendingSignList[0], signMsgData)
        }
    }

    /**
     * Returns server time minus device time in milliseconds; an unparseable server time falls back
     * to now, giving about zero.
     */
    private fun millisUntil(sever_time: String): Long {
        val date = DateUtils.parseDate(sever_time, "yyyy-MM-dd HH:mm:ss")
        return DateUtils.toMillis(date ?: Date()) - System.currentTimeMillis()
    }

}
