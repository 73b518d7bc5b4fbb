/*
 * Creates or edits a sign-in reminder through a form with a time, a type and a set of weekdays. If
 * the launching intent carries a JSON "bean" extra, it is parsed into remindSetting and prefills
 * the form, and saving then sends an update; without it, saving creates a new setting. The two
 * radio buttons set remindType to WORK_DAY or CUSTOM, and the seven checkboxes map to day numbers
 * 1 to 7. saveRemind validates the form, builds a JSON body and posts it through DataManager; on
 * success it finishes with result code 19 for an update or 18 for a create.
 */
package com.brireno.oneapp.ui.sign

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Intent
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.until.SignTimeUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.sign.RemindSettingListData

import okhttp3.RequestBody
import okhttp3.MediaType

import java.util.Calendar

class AddSignRemindActivity : BaseActivity() {
  override fun getLayoutID(): Int {
    return R.layout.activity_add_remind
  }


  /**
   * Non-null only when launched with "bean". It decides between update and create, and supplies
   * the id sent with an update.
   */
  private var remindSetting: RemindSettingListData? = null
  /**
   * Sent only with an update. It comes from the saved setting, or is true when the saved data is
   * incomplete.
   */
  private var enabled: Boolean = false
  /**
   * Filled Monday to Sunday by initCheckBoxes, so index + 1 is the day number used in dateNum.
   */
  private val checkBoxes: MutableList<CheckBox> = ArrayList()
  /**
   * Stays empty until a radio button is clicked or a valid setting is prefilled; saveRemind
   * refuses to save while it is empty.
   */
  private var remindType: String = ""

  override fun init() {
    intent.getStringExtra("bean")?.let {
      remindSetting = Gson().fromJson(it, RemindSettingListData::class.java)
    }
    val timeTv = findViewById<TextView>(ViewIds.timeText)
    setupTimePicker(timeTv)
    initCheckBoxes()
    val radioWork = findViewById<RadioButton>(ViewIds.workTime)
    val radioWeek = findViewById<RadioButton>(ViewIds.weekTime)
    // Each radio button is passed the other one, so a click unchecks the other by hand.
    bindRadioToggle(radioWork, radioWeek, isWorkDay = true)
    bindRadioToggle(radioWeek, radioWork, isWorkDay = false)

    findViewById<TitleBar>(ViewIds.titleBar).setOnTitleBarClickListener(object :
      TitleBar.TitleBarClickListener() {
      override fun onLeftImageClicked() = finish()
      override fun onRightBtnClicked() = saveRemind()
    })
    // Runs last because prefilling CUSTOM ticks boxes by index, which needs checkBoxes already
    // filled by initCheckBoxes.
    remindSetting?.let { fillRemindSetting(it) }
  }

  private fun initCheckBoxes() {
    checkBoxes.run {
      add(findViewById<AppCompatCheckBox>(ViewIds.monday))
      add(findViewById<AppCompatCheckBox>(ViewIds.tuesday))
      add(findViewById<AppCompatCheckBox>(ViewIds.wednesday))
      add(findViewById<AppCompatCheckBox>(ViewIds.thursday))
      add(findViewById<AppCompatCheckBox>(ViewIds.friday))
      add(findViewById<AppCompatCheckBox>(ViewIds.saturday))
      add(findViewById<AppCompatCheckBox>(ViewIds.sunday))
    }
  }

  /**
   * A code other than "0000" shows the server message. Failure only closes the loading dialog,
   * with no message to the user.
   */
  private fun submitUpdate(body: RequestBody) {
    showLoadingDialog()
    val def = DataManager.getInstance(this).updateSignInSetting(body)
      .compose(RxSchedulers.compose())
    val callBack = object : ResponseCallBack<ResponseModelUnit>() {
      override fun success(data: ResponseModelUnit) {
        dismissLoadingDialog()
        if (data.code == "0000") {
          val intent = Intent(this@AddSignRemindActivity, SignRemindActivity::class.java)
          setResult(19, intent)
          finish()
        } else {
          toast("修改失败：${data.message}")
        }
      }

      override fun failure(code: Int, message: String) {
        dismissLoadingDialog()
      }
    }
    def.subscribeWith(callBack)
    addDisposable(callBack)
  }


  @SuppressLint("SetTextI18n")
  private fun setupTimePicker(timeTv: TextView) {
    timeTv.setOnClickListenerWithTrigger {
      // The dialog opens at the hour and minute parsed from the current text, and the final false
      // asks for a 12-hour picker.
      TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
        SignTimeUtils.getInstance().styleSelectHint(timeTv)
        // Pads to two digits, so 9 and 5 become "09:05".
        val h = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
        val m = if (minute < 10) "0$minute" else "$minute"
        timeTv.text = "$h:$m"
      }, SignTimeUtils.getInstance().parseStartHour(timeTv.text.toString()), SignTimeUtils.getInstance().parseStartMinute(timeTv.text.toString()), false).show()
    }
  }


  /**
   * For example, Monday and Wednesday checked gives [1,3], serialised as "[1,3]". No boxes checked
   * gives "[]".
   */
  private fun buildDateNumJson(): String {
    val numbers = checkBoxes.mapIndexedNotNull { index, cb ->
      if (cb.isChecked) index + 1 else null
    }
    return Gson().toJson(numbers)
  }

  @SuppressLint("SetTextI18n")
  private fun fillRemindSetting(data: RemindSettingListData) {
    val timeTv = findViewById<TextView>(ViewIds.timeText)
    SignTimeUtils.getInstance().styleSelectHint(timeTv)
    // 先解析时间做判断
    if (!data.noticeTime.contains(":") || data.dateNum == null || data.dateType == null) {
      enabled = true
      val hour: Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
      val minute: Int = Calendar.getInstance().get(Calendar.MINUTE)
      val h = if (hour < 10) "0$hour" else "$hour"
      val m = if (minute < 10) "0$minute" else "$minute"
      timeTv.text = "$h:$m"
    } else {
      enabled = data.enable
      remindType = data.dateType
      timeTv.text = data.noticeTime
      when (data.dateType) {
        "WORK_DAY" -> findViewById<RadioButton>(ViewIds.workTime).isChecked = true
        "CUSTOM" -> {
          findViewById<RadioButton>(ViewIds.weekTime).isChecked = true
          // dateNum holds JSON text such as "[1,3]", which is parsed to ints and ticks Monday and
          // Wednesday.
          val daysList = Gson().fromJson<List<Int>>(data.dateNum, object : TypeToken<List<Int>>() {}.type)
          checkBoxes.forEachIndexed { i, cb -> if (daysList.contains(i + 1)) cb.isChecked = true }
        }
      }
    }
  }

  /**
   * Only code "0000" with status true counts as a success. A false status shows the server
   * message, and any other code just closes the dialog without a message.
   */
  private fun submitCreate(body: RequestBody) {
    showLoadingDialog()
    val def = DataManager.getInstance(this).saveSignInSetting(body)
      .compose(RxSchedulers.compose())
    val callBack = object : ResponseCallBack<ResponseModelUnit>() {
      override fun success(data: ResponseModelUnit) {
        dismissLoadingDialog()
        if (data.code == "0000") {
          if (data.status) {
            toast("添加成功")
            val intent = Intent(this@AddSignRemindActivity, SignRemindActivity::class.java)
            setResult(18, intent)
            finish()
          } else {
            toast(data.message)
          }
        }
      }

      override fun failure(code: Int, message: String) {
        dismissLoadingDialog()
      }
    }
    def.subscribeWith(callBack)
    addDisposable(callBack)
  }

  /**
   * Choosing WORK_DAY unchecks and disables every day box, while CUSTOM re-enables them without
   * changing their checks.
   */
  private fun bindRadioToggle(btn: RadioButton, other: RadioButton, isWorkDay: Boolean) {
    btn.setOnClickListenerWithTrigger {
      if (other.isChecked) other.isChecked = false
      checkBoxes.forEach {
        it.isEnabled = !isWorkDay
        // 当选工作日时，同时重置所有复选框
        if (isWorkDay) it.isChecked = false
      }
      remindType = if (isWorkDay) "WORK_DAY" else "CUSTOM"
    }
  }


  private fun saveRemind() {
    val timeTv = findViewById<TextView>(ViewIds.timeText)
    // Text still equal to the "请选择" placeholder means no time has been picked yet.
    if (timeTv.text == "请选择") {
      toast("请选择提醒时间")
      return
    }
    if (remindType.isEmpty()) {
      toast("请选择提醒类型")
      return
    }
    val dateNumJson = buildDateNumJson()
    // An empty day list is allowed only for WORK_DAY, which then sends "[]".
    if (remindType != "WORK_DAY" && (dateNumJson.isEmpty() || dateNumJson == "[]")) {
      toast("请选择提醒周期")
      return
    }
    val jsonBody = JsonObject()
    // id and enable are added only when editing.
    remindSetting?.let {
      jsonBody.addProperty("id", it.id)
      jsonBody.addProperty("enable", enabled)
    }
    jsonBody.addProperty("dateType", remindType)
    // Added as a string property, so the array travels as quoted JSON text, matching how
    // fillRemindSetting parses data.dateNum.
    jsonBody.addProperty("dateNum", dateNumJson)
    jsonBody.addProperty("noticeTime", timeTv.text.toString())
    val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonBody.toString())
    if (remindSetting != null) {
      submitUpdate(body)
    } else {
      submitCreate(body)
    }
  }
}
