/*
 * Lets the user pick a begin and end time for an automatic sign setting, then creates a new
 * setting or updates an existing one on the server. init reads an optional JSON-encoded
 * SignSettingListData from the "data" extra. When it is present, the screen is in edit mode: both
 * fields are pre-filled and saveSign routes to updateSignRequest instead of addSignRequest.
 * saveSign checks that neither field still shows the placeholder and that the begin time is not
 * later than the end time, then builds a JSON body. On a "0000" response the shared automatics
 * list in SignInUntilV2 is appended to or patched in place, a result code is set and the screen
 * closes.
 */
package com.brireno.oneapp.ui.sign

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Intent
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.data.bean.AutomaticData
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.moduleuser.until.SignTimeUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.sign.SignSettingListData
import kotlinx.android.synthetic.main.activity_add_sign.*
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.Calendar

class AddSignTimeActivity: BaseActivity() {
    override fun getLayoutID(): Int  = R.layout.activity_add_sign

    /**
     * Null in add mode; in edit mode it holds the setting being edited, whose id and enable are
     * sent back with the new times.
     */
    var data: SignSettingListData? = null
    override fun init() {
        val dataStr = intent.getStringExtra("data")
        // Gson returns null for a null extra, which leaves data null and the activity in add mode.
        data = Gson().fromJson(dataStr,SignSettingListData::class.java)

        if (data != null){
            fillTimeFields(data!!)
        }

        setupTimeField(startTime,true)
        setupTimeField(endTime,false)

        titleBar.setOnTitleBarClickListener(object: TitleBar.TitleBarClickListener(){
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightBtnClicked() {
                saveSign()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setupTimeField(view: TextView, isStart: Boolean) {
        view.setOnClickListenerWithTrigger {
            // The dialog opens at the hour and minute parsed from the field's current text, so an
            // edit starts from the saved value.
            TimePickerDialog(this,
                { _, hour, minute ->
                    SignTimeUtils.getInstance()
                        .styleSelectHint(view)

                    // Zero-pads both parts so the text is always HH:mm, which vs and the request
                    // body rely on. For example, hour 7 and minute 5 give "07:05".
                    view.text = "${if (hour < 10) "0$hour" else "$hour"}:${if (minute < 10) "0$minute" else "$minute"}"
                }, SignTimeUtils.getInstance()
                    .parseStartHour(view.text.toString()), SignTimeUtils
                    .getInstance().parseStartMinute(view.text.toString()), false).show()
        }
    }

    private fun fillTimeFields(data: SignSettingListData) {
        SignTimeUtils.getInstance()
            .styleSelectHint(startTime)
        SignTimeUtils.getInstance()
            .styleSelectHint(endTime)
        startTime.text = data.beginTime
        endTime.text = data.endTime
    }

    private fun saveSign() {

        // A field still showing the placeholder text means no time was picked, so the request is
        // not sent.
        if (startTime.text.toString() == "请选择"){
            toast("开始时间不能为空")
            return
        }

        if (endTime.text.toString() == "请选择"){
            toast("结束时间不能为空")
            return
        }
        // Debug log only; it has no effect on validation.
        L.i("--- ${endTime.text.toString().vs(
            startTime.text.toString()
        )}")

        // Rejects only when the start is strictly later than the end, so equal times pass. For
        // example, start 18:00 and end 09:00 give true and block the save.
        if (startTime.text.toString().vs(endTime.text.toString())){
            toast("结束时间不能小于开始时间")
            return
        }

        val jsonObject = JsonObject()
        jsonObject.addProperty("beginTime", startTime.text.toString())
        jsonObject.addProperty("endTime", endTime.text.toString())
        // Only an edit sends id and enable, carrying the existing enable flag over unchanged.
        if (data != null) {
            jsonObject.addProperty("id", data!!.id)
            jsonObject.addProperty("enable", data!!.enable)
        }
        val body =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())

        if (data == null){
            addSignRequest(body)
        }else{
            // Falls back to an empty id when the setting has none; in that case no cached entry
            // matches in the update callback.
            updateSignRequest(body, data?.id?:"")
        }
    }

    private fun addSignRequest(body: RequestBody) {
        showLoadingDialog()

        // The subscription is handed to addDisposable, and each callback path dismisses the
        // loading dialog shown above.
        addDisposable(DataManager.getInstance(this).saveAutoSetting(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(object: ResponseCallBack<ResponseModel<AutomaticData>>() {
                override fun success(data: ResponseModel<AutomaticData>) {
                    L.i("--- data ${Gson().toJson(data.body)}")
                    dismissLoadingDialog()
                    if (data.code == "0000"){
                        // let returns finish()'s Unit, so the elvis lambda, which is invoked on
                        // the spot, runs only when body is null.
                        data.body?.let{settingData ->
                            if (SignInUntilV2.getInstance(this@AddSignTimeActivity).automatics == null){
                                SignInUntilV2.getInstance(this@AddSignTimeActivity).automatics = ArrayList()
                            }
                            // Adds the saved setting to the shared in-memory list, creating the
                            // list first if it is null, so the cached list includes it.
                            SignInUntilV2.getInstance(this@AddSignTimeActivity).automatics?.add(settingData)
                            // Result code 18 marks an add; the update path uses 19.
                            setResult(18)
                            finish()
                        }?:{
                            toast("添加失败:${data.message}")
                        }()
                    }else{
                        toast("添加失败:${data.message}")
                    }
                }

                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                    toast("添加失败")
                }
            }))
    }

    private fun updateSignRequest(body: RequestBody, signId:String) {
        showLoadingDialog()

        addDisposable(DataManager.getInstance(this).updateAutoSetting(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(object: ResponseCallBack<ResponseModelUnit>() {
                override fun success(data: ResponseModelUnit) {
                    dismissLoadingDialog()
                    if (data.code == "0000"){
                        // Patches the cached entries whose id matches, in place, with the
                        // submitted times; if the list is null, nothing changes.
                        SignInUntilV2.getInstance(this@AddSignTimeActivity).automatics?.forEach{
                            if (it.id == signId){
                                it.beginTime = startTime.text.toString()
                                it.endTime = endTime.text.toString()
                            }
                        }
                        setResult(19,Intent(this@AddSignTimeActivity,
                            SignAutomaticActivity::class.java))
                        finish()
                    }else{
                        toast("添加失败:${data.message}")
                    }
                }

                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                    toast("添加失败")
                }
            }))
    }

    /**
     * 判断接收者时间是否晚于 time（格式 HH:mm），粒度到分钟
     * */
    fun String.vs(time: String):Boolean {
        // Both strings need a colon: the part before it is read as the hour and the part after it
        // as the minute.
        val s1 = this.split(":")
        val s2 = time.split(":")

        val tempCalendar = Calendar.getInstance()
        // Calendar.set(year, month, day, hourOfDay, minute) keeps today's date and leaves the
        // seconds and milliseconds from getInstance untouched. Since both times share those
        // values, only the hour and minute decide the comparison.
        tempCalendar[tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(
            Calendar.DAY_OF_MONTH
        ), s1[0].toInt()] = s1[1].toInt()
        val timeCalendar1 = tempCalendar.time.time
        tempCalendar[tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(
            Calendar.DAY_OF_MONTH
        ), s2[0].toInt()] = s2[1].toInt()
        val timeCalendar2 = tempCalendar.time.time

        // For example, "09:30".vs("08:45") is true and "08:45".vs("08:45") is false.
        return timeCalendar1 > timeCalendar2
    }
}
