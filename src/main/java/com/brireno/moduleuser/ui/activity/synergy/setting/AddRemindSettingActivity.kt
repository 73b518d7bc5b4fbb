/*
 * Lets the user create or edit one reminder (a time, a type and either a work-day or a custom
 * weekday schedule), sends it to the server and hands the saved RemindData back to the calling
 * activity. init binds the day checkboxes, loads the record from the intent or a blank default,
 * fills the form and wires the listeners. Every handler reads and writes the shared remindData:
 * the time label click sets type and noticeTime, the radio buttons set dateType, and save
 * validates these fields before posting them. On a successful save the result is returned under
 * the "remind" extra.
 */
package com.brireno.moduleuser.ui.activity.synergy.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.signin.RemindData
import com.brireno.moduleuser.ui.views.RemindTypeDialog
import com.brireno.moduleuser.ui.views.ScheduleConfirmDialog
import com.brireno.moduleuser.until.SignTimeUtils

import okhttp3.RequestBody
import okhttp3.MediaType

import java.util.ArrayList

class AddRemindSettingActivity : BaseActivity() {

    companion object {
        /**
         * Opens an empty form; the saved reminder comes back in the caller's onActivityResult for
         * requestCode.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AddRemindSettingActivity::class.java), requestCode)
        }

        /**
         * Passes an existing reminder under "data", which init reads so that populateForm can fill
         * the fields.
         */
        fun startWithData(activity: Activity, requestCode: Int, data: RemindData) {
            val intent = Intent(activity, AddRemindSettingActivity::class.java)
            intent.putExtra("data", data)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The value strings, not the enum names, are what is stored in remindData.dateType and sent as
     * "dateType".
     */
    enum class DateType(val value: String) {
        WorkDay("WORK_DAY"),
        Custom("CUSTOM")
    }

    /**
     * Holds the form state edited by every handler; init always assigns it, so it is non-null
     * afterwards.
     */
    private var remindData: RemindData? = null
    private val dayCheckBoxes: MutableList<CheckBox> = mutableListOf()

    override fun getLayoutID(): Int = R.layout.activity_add_remind_setting

    override fun init() {
        // This must run before populateForm, which indexes dayCheckBoxes when it restores custom
        // days.
        bindDayCheckBoxes()

        // Without the extra, a new record with WorkDay as its date type is edited instead.
        remindData = intent.getParcelableExtra<RemindData>("data")
            ?: RemindData("", "", "", true, DateType.WorkDay.value, "")

        populateForm(remindData!!)

        val rbWorkDay = findViewById<RadioButton>(R.id.workTime)
        val rbCustom = findViewById<RadioButton>(R.id.weekTime)

        // Each button's click unchecks the other button and sets dateType. WorkDay also disables
        // and clears the day boxes, while Custom enables them.
        bindDateTypeToggle(rbWorkDay, rbCustom, isWorkDay = true)
        bindDateTypeToggle(rbCustom, rbWorkDay, isWorkDay = false)

        // The back arrow asks for confirmation before discarding edits; the right button saves.
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                val builder = ScheduleConfirmDialog.ScheduleDialogBuild(this@AddRemindSettingActivity)
                builder.setCancelText("取消")
                builder.setContentText("退出后编辑的内容将无法保存\n 确定要退出吗？")
                builder.setConfirmListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        finish()
                    }
                })
                builder.build().show()
            }

            override fun onRightBtnClicked() {
                save()
            }
        })

        findViewById<TextView>(R.id.timeTv).setOnClickListenerWithTrigger {
            val builder = RemindTypeDialog.RemindDialogBuild(this@AddRemindSettingActivity)
            builder.setListener(object : RemindTypeDialog.RemindTypeListener {
                // The type is stored before the picker opens, so the picker callback chooses the
                // label prefix from it.
                override fun onTypeSelected(type: String) {
                    remindData?.type = type
                    showTimePicker()
                }
            })
            builder.build().show()
        }
    }

    // Order matters: list position + 1 is the day number sent to the server (1 = Monday)
    private fun bindDayCheckBoxes() {
        dayCheckBoxes.add(findViewById(R.id.monday))
        dayCheckBoxes.add(findViewById(R.id.tuesday))
        dayCheckBoxes.add(findViewById(R.id.wednesday))
        dayCheckBoxes.add(findViewById(R.id.thursday))
        dayCheckBoxes.add(findViewById(R.id.friday))
        dayCheckBoxes.add(findViewById(R.id.saturday))
        dayCheckBoxes.add(findViewById(R.id.sunday))
    }

    /**
     * For example, Monday and Wednesday checked gives "[1,3]". With none checked it returns "",
     * which save treats as no days selected.
     */
    private fun selectedDaysJson(): String {
        val days = ArrayList<Int>()
        dayCheckBoxes.forEachIndexed { index, cb ->
            if (cb.isChecked) days.add(index + 1)
        }
        return if (days.isEmpty()) "" else Gson().toJson(days)
    }

    // Only an existing reminder (non-empty id) is shown in the form
    private fun populateForm(data: RemindData) {
        if (!data.id.isNullOrEmpty()) {
            val prefix = if (data.type == "UP") "上班时间" else "下班时间"
            findViewById<TextView>(R.id.timeTv).text = "$prefix ${data.noticeTime}"
            findViewById<TextView>(R.id.timeTv).setTextColor(Color.parseColor("#1D1D1D"))

            // dateNum is read as a JSON array of 1-based day numbers, the format selectedDaysJson
            // writes; for example, "[2,5]" checks Tuesday and Friday.
            when (data.dateType) {
                DateType.WorkDay.value -> findViewById<RadioButton>(R.id.workTime).isChecked = true
                DateType.Custom.value -> {
                    findViewById<RadioButton>(R.id.weekTime).isChecked = true
                    val days: List<Int> = Gson().fromJson(data.dateNum, object : TypeToken<ArrayList<Int>>() {}.type)
                    days.forEach { day -> dayCheckBoxes[day - 1].isChecked = true }
                }
            }
        }
    }

    private fun bindDateTypeToggle(primary: RadioButton, secondary: RadioButton, isWorkDay: Boolean) {
        primary.setOnClickListener {
            if (secondary.isChecked) secondary.isChecked = false
            dayCheckBoxes.forEach { cb ->
                cb.isEnabled = !isWorkDay
                // Switching to WorkDay unchecks every day, so selectedDaysJson then returns "".
                if (isWorkDay) cb.isChecked = false
            }
            remindData?.dateType = if (isWorkDay) DateType.WorkDay.value else DateType.Custom.value
        }
    }

    private fun save() {
        val days = selectedDaysJson()

        // noticeTime becomes non-empty only through the time picker or a loaded record. The time
        // is checked before the custom days.
        if (remindData?.noticeTime.isNullOrEmpty()) {
            toast(this, "请选择时间")
            return
        }

        if (remindData?.dateType == DateType.Custom.value && days.isEmpty()) {
            toast(this, "请选择自定义时间")
            return
        }

        showLoadingDialog()
        val jsonBuilder = JsonObject()
        // For a new record the JSON has no id property at all.
        if (!remindData?.id.isNullOrEmpty()) {
            jsonBuilder.addProperty("id", remindData?.id)
        }
        jsonBuilder.addProperty("noticeTime", remindData?.noticeTime)
        jsonBuilder.addProperty("type", remindData?.type)
        jsonBuilder.addProperty("enable", remindData?.enable)
        jsonBuilder.addProperty("dateType", remindData?.dateType)
        // dateNum is added as a string holding the JSON array, e.g. "dateNum":"[1,3]", and only
        // for Custom; WorkDay sends no dateNum.
        if (remindData?.dateType == DateType.Custom.value) {
            jsonBuilder.addProperty("dateNum", days)
        }
        // Uses the OkHttp 3 create(MediaType, String) form to send the JSON text as the body.
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonBuilder.toString())

        val callback = object : ResponseCallBack<ResponseModel<RemindData>>() {
            // A failure only dismisses the loading dialog, so the form stays open with the user's
            // edits.
            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
            }

            override fun success(t: ResponseModel<RemindData>) {
                dismissLoadingDialog()
                // Only code "0000" with a non-null body closes the screen. Other codes just
                // dismiss the loading dialog.
                if (t.code == "0000") {
                    val data = t.body
                    if (data != null) {
                        toast(this@AddRemindSettingActivity, "保存成功")
                        // The returned record gets the edited record's position, so the caller can
                        // tell which list entry it belongs to.
                        data.position = remindData?.position
                        val intent = Intent()
                        intent.putExtra("remind", data)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else toast(this@AddRemindSettingActivity, "保存失败")
                }
            }
        }
        UserDataManager.getInstance(this).saveRemindSetting(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(callback)
        // The callback is passed to addDisposable from BaseActivity along with the subscription it
        // was used for.
        addDisposable(callback)
    }


    @SuppressLint("SetTextI18n")
    private fun showTimePicker() {
        // The picker's start hour and minute are parsed by SignTimeUtils from the current label
        // text. The final false is is24HourView, so the picker shows 12-hour time.
        val dialog = TimePickerDialog(this,
            { _, hourOfDay, minute ->
                findViewById<TextView>(R.id.timeTv).setTextColor(Color.parseColor("#1D1D1D"))
                // Pads the hour and minute to two digits, so 7 and 5 give "07:05", the format
                // stored and sent as noticeTime.
                remindData?.noticeTime = "${if (hourOfDay < 10) "0$hourOfDay" else hourOfDay}:" +
                        "${if (minute < 10) "0$minute" else minute}"
                val prefix = if (remindData?.type == "UP") "上班时间" else "下班时间"
                findViewById<TextView>(R.id.timeTv).text = "$prefix ${remindData?.noticeTime}"
            }, SignTimeUtils.getInstance().parseStartHour(findViewById<TextView>(R.id.timeTv).text.toString()),
            SignTimeUtils.getInstance().parseStartMinute(findViewById<TextView>(R.id.timeTv).text.toString()), false)
        dialog.show()
    }
}
