/*
 * Edits a single schedule entry, either a new one or one loaded for editing, and submits it to the
 * server as JSON. init copies the record held by ScheduleDetailHelper into this activity's own
 * state: repeat frequency, end type, count, end date, authority type, participants, readers and
 * reminders. The pickers and popups then change that state, and the date and time pickers also
 * write start and end times back into ScheduleDetailHelper. Changing the participants or the times
 * runs a server conflict check, and markConflicts reorders peopleList by its result before the
 * member grid is refreshed. saveSchedule checks the times again, builds the request body and calls
 * addSchedule or editSchedule depending on whether an id is present; on a successful save it
 * resets ScheduleDetailHelper and finishes.
 */
package com.brireno.moduleuser.ui.activity.schedule

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.moduleuser.R
import app.user.listener.ItemActionListener

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.moduleuser.data.bean.PopupWindowBean
import com.brireno.moduleuser.data.bean.schedule.ConflictData
import com.brireno.moduleuser.data.bean.schedule.ScheduleRemindListData
import com.brireno.moduleuser.data.scheduleHttp.ScheduleDataManager
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.adapter.MemberAdapter
import com.brireno.moduleuser.ui.adapter.ScheduleRemindAdapter
import com.brireno.moduleuser.ui.views.NumberPickerDialog
import com.brireno.moduleuser.ui.views.ScheduleConfirmDialog
import com.brireno.moduleuser.until.CalendarPopup
import com.brireno.moduleuser.until.DateUtils
import com.brireno.moduleuser.until.ScheduleDetailHelper

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_schedule.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Acts as the item listener for the reminder popup, where onClick adds a reminder, and as the
 * reminder adapter's listener for onAddItemClick and onDeleteItemClick. The repeat-frequency popup
 * uses its own anonymous listener instead.
 */
class AddScheduleActivity : BaseActivity(), CalendarPopup.ItemClickListener, ItemActionListener {

    private lateinit var calendar: Calendar
    /**
     * Schedule id from the launching intent, or null when creating. It sets the edit title, is
     * sent as "" in conflict checks when null, and saveSchedule uses it to choose between adding
     * and editing.
     */
    private var id: String? = null

    /**
     * Created on first use by setupCooperationList and reused after that.
     */
    private var cooperationAdapter: MemberAdapter? = null

    // 重复性选项(NO-不重复|DAILY-每天|WEEKLY-每周|MONTHLY-每月|WORK_DAY-工作日)
    private var repeatFreq = "NO"
    // 重复性选择弹窗
    private var repeatPopup: CalendarPopup? = null
    // 重复--结束方式弹窗
    private var repeatWindow: PopupWindow? = null
    // 重复--结束方式弹窗布局中的按钮
    var neverTv: TextView? = null
    var cancelTv2: TextView? = null
    var dateTitleTv: TextView? = null
    var endDateRl: RelativeLayout? = null
    var dateTv: TextView? = null
    /**
     * timesTv is the caption of the "limited count" option and times shows the number itself;
     * tapping that option parses times as an Int.
     */
    var timesTv: TextView? = null
    var times: TextView? = null
    // 重复--每月重复选择（是按固定日期重复还是第几周某天的重复）
    private var monthType = ""
    // 重复结束方式(NEVER|UNTIL_DAY|UNTIL_ONCE)
    private var repeatFlag = "NEVER"
    // 重复结束方式为有限次数时次数值
    private var repeatCount = 5
    // 重复结束方式为指定日期时指定日期的具体值
    private var endDate = ""
    // 重复性次数的弹窗
    private var numberPickerDialog: NumberPickerDialog? = null

    // 参与人
    private var peopleList = ArrayList<CheckBean>()

    // 权限类型 PRIVATE-私密|PUBLIC-公开|DEFAULT-部分公开
    private var defaultFlag = "PUBLIC"

    /**
     * Readers sent as authReaders. They are handed to ShareActivity as JSON and replaced from its
     * result.
     */
    private var readPeople = ArrayList<CheckBean>()

    // 提醒
    private var remindList = ArrayList<ScheduleRemindListData>()
    /**
     * Built once in setupRemindList over remindList.
     */
    private var remindAdapter: ScheduleRemindAdapter? = null

    /**
     * Offers ScheduleDetailHelper.reminderOptions and reports the choice to this activity's
     * onClick.
     */
    private var remindPopup: CalendarPopup? = null
    /**
     * Built on the first exit attempt and reused for later ones.
     */
    private var confirmDialog: ScheduleConfirmDialog? = null

    /**
     * Sets up the screen in this order: read the optional id, bind the detail, copy its fields
     * into local state, then build the reminder list and, if there are participants, the member
     * grid. The save button is always wired. The other editors are wired only when
     * ScheduleDetailHelper.isEditable, so on a read-only schedule their views ignore taps.
     */
    @SuppressLint("SetTextI18n")
    override fun init() {
        id = intent.getStringExtra("id")
        if (id != null) {
            titleTv.text = "编辑日程"
        }

        calendar = Calendar.getInstance()
        contentEv.filters = arrayOf(EmojiExcludeFilter())

        bindRepeatRadios()
        finishTv.visibility = View.VISIBLE
        constructTitle()

        // bindDetail must run before any detail field is read; the detail!! on the next line
        // throws if detail is still null after it.
        ScheduleDetailHelper.bindDetail(this)
        ScheduleDetailHelper.updateDate(ScheduleDetailHelper.detail!!.docStartTime)
        // A missing end type or frequency falls back to the non-repeating defaults, a missing count
        // to 5.
        repeatFlag = ScheduleDetailHelper.detail?.recurrenceEndType ?: "NEVER"
        repeatFreq = ScheduleDetailHelper.detail?.recurrenceFreq ?: "NO"
        monthType = ScheduleDetailHelper.detail?.recurrenceMonthType ?: ""
        // A count that is not a number, such as "x", also keeps the current value of 5, because
        // toIntOrNull returns null.
        repeatCount = ScheduleDetailHelper.detail?.recurrenceCount?.toIntOrNull() ?: repeatCount
        endDate = ScheduleDetailHelper.detail?.recurrenceUntil ?: ""

        deleteTv.visibility = View.GONE
        finishTv.visibility = View.VISIBLE
        defaultFlag = ScheduleDetailHelper.detail?.fdAuthorityType ?: "PUBLIC"
        // addAll appends, so each list holds only the helper's entries when init runs on fresh
        // lists.
        peopleList.addAll(ScheduleDetailHelper.associateUsers)
        remindList.addAll(ScheduleDetailHelper.reminders)

        readPeople.addAll(ScheduleDetailHelper.readers)

        //日程提醒列表初始化
        setupRemindList(true)
        remindTv.visibility = View.GONE
        // The member grid is built only when there are participants. ScheduleDetailHelper.isDirty
        // is passed through as the adapter's isInit argument.
        if (peopleList.isNotEmpty()) {
            val isEmpty = ScheduleDetailHelper.isDirty
            setupCooperationList(isEmpty)
        }

        // Content made only of whitespace is rejected via trim. The untrimmed text is what gets
        // saved.
        finishTv.setOnClickListenerWithTrigger {
            val content = contentEv.text
            if (content.trim().isEmpty()) {
                toast("请输入日程内容")
                return@setOnClickListenerWithTrigger
            }

            saveSchedule(contentEv.text.toString())
        }

        if (ScheduleDetailHelper.isEditable) {
            // Opens the popup for how a repeating schedule ends: never, on a date, or after a
            // number of times.
            repeatTimeTv.setOnClickListenerWithTrigger {
                showRepeatPopup()
            }

            // Request code 18. The current authority type and readers go along as extras, and the
            // answer is read in onActivityResult's resultCode 18 branch.
            shareTv.setOnClickListenerWithTrigger {
                val intent = Intent(this, ShareActivity::class.java)
                intent.putExtra("isEdit", true)
                intent.putExtra("share", defaultFlag)
                intent.putExtra("beans", Gson().toJson(readPeople))
                startActivityForResult(intent, 18)
            }

            // The exclusion list passed to the address book is the shield list from AppSettingUtil
            // (empty when that is null) plus ScheduleDetailHelper.extraText. The current
            // participants are sent as JSON under request 17.
            tv_add_member.setOnClickListenerWithTrigger {
                val list = ArrayList<Any?>()
                list.addAll(AppSettingUtil.getInstance().getListShield() ?: emptyList())
                list.add(ScheduleDetailHelper.extraText)
                AddressBookActivity2.start(
                    this,
                    AddressBookActivity2.ActivityState.MIXTURE,
                    17,
                    Gson().toJson(peopleList),
                    Gson().toJson(list)
                )
            }

            // Opens at the current start time. prevStart is used only in the end-date mode of
            // showDatePicker, so passing startTime twice has no effect here.
            tv_start_time.setOnClickListenerWithTrigger {
                showDatePicker(
                    tv_start_time,
                    ScheduleDetailHelper.startTime,
                    ScheduleDetailHelper.startTime
                )
            }

            // Opens at the current end time. The chosen value is stored as endTime by
            // showTimePicker.
            tv_end_time.setOnClickListenerWithTrigger {
                showDatePicker(
                    tv_end_time,
                    ScheduleDetailHelper.endTime,
                    ScheduleDetailHelper.startTime
                )
            }

            // The popup is built on the first tap. Later taps reuse it, and show is passed
            // repeatFreq to mark the current choice.
            repeatTv.setOnClickListenerWithTrigger {
                if (repeatPopup == null) {
                    repeatPopup = CalendarPopup(
                        this,
                        listOf(
                            PopupWindowBean("不重复", true),
                            PopupWindowBean("每天"),
                            PopupWindowBean("每周"),
                            PopupWindowBean("每月"),
                            PopupWindowBean("工作日")
                        ),
                        object : CalendarPopup.ItemClickListener {
                            override fun onClick(bean: PopupWindowBean) {
                                // Maps each title to the server code. A title not in this list
                                // leaves repeatFreq unchanged.
                                when (bean.title) {
                                    "每周" -> repeatFreq = "WEEKLY"
                                    "每天" -> repeatFreq = "DAILY"
                                    "每月" -> repeatFreq = "MONTHLY"
                                    "不重复" -> repeatFreq = "NO"
                                    "工作日" -> repeatFreq = "WORK_DAY"
                                }

                                // Here an invalid recurrence only produces a warning; the choice
                                // is still applied. saveSchedule refuses to submit it later.
                                if (!ScheduleDetailHelper.isValidRecurrence(bean.title)) {
                                    toast("日程的持续时间不能大于重复周期")
                                }

                                repeatTv.text = bean.title
                                updateMonthOptions(bean.title)
                                // The end-type row only matters for repeating schedules, so it is
                                // hidden for "不重复".
                                repeatTimeRl.visibility = if (bean.title == "不重复") View.GONE else View.VISIBLE
                            }
                        })
                }

                repeatPopup?.show(repeatFreq, scheduleLl)
            }

        }
    }

    /**
     * The cancel button asks for confirmation before leaving.
     */
    private fun constructTitle() {
        cancelTv.setOnClickListenerWithTrigger {
            showExitConfirm()
        }
    }

    /**
     * The dialog is built once. Confirming finishes the activity without saving;
     * ScheduleDetailHelper.reset is called only in the save callbacks.
     */
    private fun showExitConfirm() {
        if (confirmDialog == null) {
            val build = ScheduleConfirmDialog.ScheduleDialogBuild(this).apply {
                setCancelText("取消")
                setContentText("退出后编辑的内容将无法保存\n 确定要退出吗？")
                setConfirmListener {
                    this@AddScheduleActivity.finish()
                }
            }
            confirmDialog = build.build()
        }
        confirmDialog?.show()
    }

    /**
     * Makes the two checkboxes behave as a pair: checking one sets monthType and unchecks the
     * other. Unchecking does nothing, so monthType keeps the last checked option.
     */
    private fun bindRepeatRadios() {
        monthForDay.setOnCheckedChangeListener { _, b ->
            if (b) {
                monthType = "MONTH"
                weekForDay.isChecked = false
            }
        }
        weekForDay.setOnCheckedChangeListener { _, b ->
            if (b) {
                monthType = "WEEK"
                monthForDay.isChecked = false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateMonthOptions(title: String) {
        if (title == "每月") {
            checkLl.visibility = View.VISIBLE
            if (monthType == "WEEK") {
                weekForDay.isChecked = true
            } else {
                monthForDay.isChecked = true
            }

            monthDayTv.text = "固定每月的${ScheduleDetailHelper.dayText}号重复"
            weekDayTv.text = "固定每月的第${ScheduleDetailHelper.weekOfYear}周周${ScheduleDetailHelper.weekdayCode(ScheduleDetailHelper.weekday)}重复"
        } else {
            checkLl.visibility = View.GONE
        }
    }

    /**
     * The popup is inflated and wired only once. Every call then refreshes the count and date text
     * and highlights the current repeatFlag option in dark text, with the other options grey.
     */
    @SuppressLint("SetTextI18n")
    private fun showRepeatPopup() {
        if (repeatWindow == null) {
            val popupView = LayoutInflater.from(this).inflate(R.layout.layout_repeat_end, null)
            repeatWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
                .apply {
                    isFocusable = true
                }

            neverTv = popupView.findViewById(R.id.tv_never)
            cancelTv2 = popupView.findViewById(R.id.cancelTv)
            dateTitleTv = popupView.findViewById(R.id.tv_repeat_end2)
            timesTv = popupView.findViewById(R.id.tv_repeat_end3)
            endDateRl = popupView.findViewById(R.id.rl_content2)
            dateTv = popupView.findViewById(R.id.tv_date)
            val rlRepeatEnd3: RelativeLayout = popupView.findViewById(R.id.limitedRl)
            times = popupView.findViewById(R.id.tv_times)

            // endDate gets a default on first inflate unless the schedule has one, so UNTIL_DAY
            // always has a value to send.
            if (endDate.isEmpty()) endDate = TimeFomateUtils.getDate()
            dateTv?.text = endDate

            neverTv?.setOnClickListenerWithTrigger {
                repeatTimeTv.text = neverTv?.text
                repeatWindow?.dismiss()
                repeatFlag = "NEVER"
            }

            endDateRl?.setOnClickListenerWithTrigger {
                repeatWindow?.dismiss()
                repeatTimeTv.text = dateTv?.text
                repeatFlag = "UNTIL_DAY"
            }

            rlRepeatEnd3.setOnClickListenerWithTrigger {
                repeatWindow?.dismiss()
                repeatTimeTv.text = "重复${times?.text}次"
                // The value parsed here is the one written into times at the end of the previous
                // show, so tapping this row keeps the displayed count.
                repeatCount = times?.text!!.toString().toInt()
                repeatFlag = "UNTIL_ONCE"
            }

            // The popup is closed before the number picker opens. Confirming the picker sets the
            // UNTIL_ONCE end type itself.
            times?.setOnClickListenerWithTrigger {
                repeatWindow?.dismiss()
                showRepeatCountPicker()
            }

            dateTv?.setOnClickListenerWithTrigger {
                repeatWindow?.dismiss()
                // Slashes become dashes and " 00:00" is appended, so a yyyy/MM/dd value parses
                // with "yyyy-MM-dd HH:mm". A null view puts showDatePicker into end-date mode, and
                // endTime is the bound the picked day must be after.
                showDatePicker(null, dateTv?.text!!.toString().replace("/", "-") + " 00:00", ScheduleDetailHelper.endTime)
            }

            cancelTv2?.setOnClickListenerWithTrigger {
                repeatWindow?.dismiss()
            }
        }

        // Refreshed on every show because the number picker and the date picker change repeatCount
        // and endDate while the popup is closed.
        times?.text = repeatCount.toString()
        if (endDate.isNotEmpty()) {
            dateTv?.text = endDate
        }

        // For any other repeatFlag value the colours are left as they were last set.
        when (repeatFlag) {
            "UNTIL_DAY" -> {
                neverTv?.setTextColor(Color.parseColor("#8f8f8f"))
                dateTitleTv?.setTextColor(Color.parseColor("#1d1d1d"))
                timesTv?.setTextColor(Color.parseColor("#8f8f8f"))
                dateTv?.setTextColor(Color.parseColor("#1d1d1d"))
                times?.setTextColor(Color.parseColor("#8f8f8f"))
            }
            "UNTIL_ONCE" -> {
                neverTv?.setTextColor(Color.parseColor("#8f8f8f"))
                dateTitleTv?.setTextColor(Color.parseColor("#8f8f8f"))
                timesTv?.setTextColor(Color.parseColor("#1d1d1d"))
                dateTv?.setTextColor(Color.parseColor("#8f8f8f"))
                times?.setTextColor(Color.parseColor("#1d1d1d"))
            }
            "NEVER" -> {
                neverTv?.setTextColor(Color.parseColor("#1d1d1d"))
                dateTitleTv?.setTextColor(Color.parseColor("#8f8f8f"))
                timesTv?.setTextColor(Color.parseColor("#8f8f8f"))
                dateTv?.setTextColor(Color.parseColor("#8f8f8f"))
                times?.setTextColor(Color.parseColor("#8f8f8f"))
            }
        }

        // Fills the screen and is anchored at the bottom centre of scheduleLl.
        repeatWindow?.showAtLocation(scheduleLl, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /**
     * The dialog is built once. The value-change listener records the picker value, and confirm
     * copies it into repeatCount, updates the label and switches the end type to UNTIL_ONCE.
     * setInitialValue(repeatCount) runs before every show.
     */
    @SuppressLint("SetTextI18n")
    private fun showRepeatCountPicker() {
        var count = 5

        if (numberPickerDialog == null) {
            val builder = NumberPickerDialog.NumberPickerBuild(this).apply {
                setConfirmListener {
                    repeatCount = count
                    repeatTimeTv.text = "重复${repeatCount}次"
                    repeatFlag = "UNTIL_ONCE"
                }

                setValueChangeListener { _, _, newVal ->
                    count = newVal
                }
            }
            numberPickerDialog = builder.build()
        }

        numberPickerDialog?.setInitialValue(repeatCount)
        numberPickerDialog?.show()
    }

    /**
     * Has two modes. With a view, the picked date is passed on to showTimePicker for that view,
     * starting from start's hour and minute. With a null view, the date becomes the repeat end
     * date, but only if prevStart is earlier than DateUtils.toMillisFromDate for the picked day;
     * otherwise a toast refuses it.
     */
    private fun showDatePicker(view: TextView?, start: String, prevStart: String) {
        val calendar = Calendar.getInstance().apply {
            // 解析日期字符串并设置到Calendar实例
            val date = DateUtils.parseDate(start, "yyyy-MM-dd HH:mm")
            time = date
        }

        val previousStartCal = Calendar.getInstance().apply {
            // 解析日期字符串并设置到Calendar实例
            val date = DateUtils.parseDate(prevStart, "yyyy-MM-dd HH:mm")
            time = date
        }

        val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            ScheduleDetailHelper.dayText =
                if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
            val date = "$year-${(month + 1).run { if (this < 10) "0$this" else this.toString() }}-${ScheduleDetailHelper.dayText}"

            if (view != null) {
                showTimePicker(view, date, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
            } else {
                if (previousStartCal.timeInMillis < DateUtils.toMillisFromDate(year, month, dayOfMonth)) {
                    endDate = date
                    // endDate is kept with dashes, but the label shows it with slashes.
                    repeatTimeTv.text = date.replace("-", "/")
                    repeatFlag = "UNTIL_DAY"
                } else {
                    toast("重复时间不能小于当前时间")
                }
            }
        }

        DatePickerDialog(this, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Builds "b HH:mm" with zero-padded parts, so 9:05 becomes "09:05". It writes the formatted
     * text into c and stores the raw value as startTime or endTime depending on which view c is.
     * The checks then run in order; the first one that fails shows a toast, and the conflict check
     * runs only when all pass and there are participants. The dialog uses 12-hour mode.
     */
    private fun showTimePicker(
        c: TextView,
        b: String,
        hourOfDay: Int,
        minute: Int
    ) {
        val dialog = TimePickerDialog(
            this,
            { _, hourOfDay, minute ->
                val time =
                    "$b ${hourOfDay.run { if (this < 10) "0$this" else this.toString() }}:${minute.run { if (this < 10) "0$this" else this.toString() }}"
                // formatDateTime receives the value with ":00" seconds appended.
                c.text = ScheduleDetailHelper.formatDateTime("$time:00")

                // A new start date changes the day and weekday that monthly repetition refers to,
                // so both monthly labels are rebuilt here.
                if (c == tv_start_time) {
                    ScheduleDetailHelper.startTime = time
                    monthDayTv.text =
                        "固定每月的${ScheduleDetailHelper.dayOfMonth}号重复"
                    weekDayTv.text =
                        "固定每月的第${ScheduleDetailHelper.weekOfYear}周周${ScheduleDetailHelper.weekdayCode(
                            ScheduleDetailHelper.weekday)}重复"
                } else if (c == tv_end_time) {
                    ScheduleDetailHelper.endTime = time
                }

                if (!ScheduleDetailHelper.isValidRecurrence(repeatFreq)) {
                    toast("日程的持续时间不能大于重复周期")
                } else if (!ScheduleDetailHelper.isStartNotAfterEnd(
                        TimeFomateUtils.longToString(
                            System.currentTimeMillis(),
                            "yyyy-MM-dd"
                        ).plus(" 00:00"), ScheduleDetailHelper.endTime
                    )) {
                    toast("日程结束时间不能小于当前时间")
                } else if (!ScheduleDetailHelper.isStartNotAfterEnd(
                        ScheduleDetailHelper.startTime,
                        ScheduleDetailHelper.endTime
                    )) {
                    toast("日程开始时间不能大于结束时间")
                } else if (!ScheduleDetailHelper.isWithinOneMonth(ScheduleDetailHelper.startTime, ScheduleDetailHelper.endTime)) {
                    toast("开始时间与结束时间间隔不能超过30天")
                } else if (peopleList.isNotEmpty()) {
                    checkConflict(peopleList, null)
                }

            },
            hourOfDay,
            minute,
            false
        )

        dialog.show()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_add_schedule
    }

    /**
     * Branches on resultCode, not requestCode. Any RESULT_OK is read as a participant list under
     * "beans", and a result code of 18 as sharing settings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val gson = Gson()

        if (resultCode == Activity.RESULT_OK) {
            val people = data?.getStringExtra("beans")
            val peopleList1 = gson.fromJson<List<CheckBean>>(
                people, object : TypeToken<List<CheckBean>>() {}.type
            )

            // The old participants are always dropped. An empty selection hides the grid. A
            // non-empty one waits for checkConflict to show and refresh the grid.
            peopleList.clear()
            if (peopleList1.isEmpty()) {
                cooperationRv.visibility = View.GONE
            } else {
                peopleList.addAll(peopleList1)
                checkConflict(peopleList, peopleList1)
            }
        } else if (resultCode == 18) {
            val readBeans = data?.getStringExtra("beans")
            val share = data?.getStringExtra("share")
            L.i("--- onActivityResult $share  $readBeans")
            // A missing share value falls back to PUBLIC, and any unknown value leaves the label
            // empty.
            defaultFlag = share ?: "PUBLIC"
            shareTv.text = when(share) {
                "PRIVATE" -> "私密"
                "PUBLIC" -> "公开"
                "DEFAULT" -> "部分公开"
                else -> ""
            }
            readPeople.clear()
            readPeople.addAll(gson.fromJson<List<CheckBean>>(
                readBeans, object : TypeToken<List<CheckBean>>() {}.type
            ))
        }
    }

    /**
     * Posts the times in dash form, each member's id, name and type (ORG or USER), and the
     * schedule id. The success path shows the grid, marks conflicts and refreshes it. The failure
     * path treats everyone as free of conflicts but does not clear existing exclusion flags.
     */
    private fun checkConflict(members: List<CheckBean>, list: List<CheckBean>?) {
        val param = JsonObject()
        param.addProperty("startDate", ScheduleDetailHelper.startTime.replace("/", "-"))
        param.addProperty("endDate", ScheduleDetailHelper.endTime.replace("/", "-"))
        val array = JsonArray()
        members.forEach {
            val obj = JsonObject()
            obj.addProperty("id", it.id)
            obj.addProperty("name", it.name)
            obj.addProperty("type", if (it.isOrg) "ORG" else "USER")
            array.add(obj)
        }

        param.add("conflictVO", array)
        param.addProperty("id", id.orEmpty())

        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            param.toString()
        )

        val callback = object : ResponseCallBack<ResponseModel<List<ConflictData>>>() {
            override fun success(data: ResponseModel<List<ConflictData>>) {
                // Any code other than "0000" returns here without touching the grid. A null body
                // returns just after the grid has been made visible.
                if (data.code != "0000") return
                cooperationRv.visibility = View.VISIBLE
                val conflictData = data.body ?: return
                if (conflictData.isNotEmpty()) {
                    toast("部分协作人存在日程冲突")
                }

                // isFlag is true only when more than 6 members matched conflict entries. It is
                // passed to setupCooperationList as its isInit flag.
                var isFlag = false
                if (conflictData.isNotEmpty()) {
                    isFlag = markConflicts(peopleList, conflictData)
                } else {
                    // An empty result means no conflicts, so every member's exclusion flag is
                    // cleared.
                    peopleList.forEach {
                        it.exclusion = false
                    }
                }

                setupCooperationList(isFlag)
            }

            override fun failure(code: Int, msg: String) {
                L.i("--- conflict $code  $msg")
                toast("服务器错误，目前协作人默认为不冲突")
                cooperationRv.visibility = View.VISIBLE
                setupCooperationList(false)
            }

        }
        // The callback is handed to addDisposable along with the subscription.
        ScheduleDataManager.getInstance(this)
            .fetchConflicts(body)
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        addDisposable(callback)
    }

    /**
     * Reads and rewrites peopleList, which is the list the caller passes in. Example: members A, B
     * and C, with entries for B (ifConflict true) and C (false), end up as [B, C, A] with B
     * flagged, and the method returns false because 2 is not over 6. If an id appears twice in
     * conflictData, that member is added to checkBeanList twice and ends up in the list twice.
     */
    private fun markConflicts(
        list: List<CheckBean>,
        conflictData: List<ConflictData>
    ): Boolean {
        var needExpand = false

        if (conflictData.isNotEmpty()) {
            // 第一步：遍历 list 和 conflictData，找到符合 id 的元素并加入到 checkBeanList 中
            val checkBeanList = ArrayList<CheckBean>()
            val otherPeopleList = ArrayList<CheckBean>()
            // Result order is every member whose id matches a conflict entry first, then the
            // unmatched members. Every flag is cleared first and a matched member takes the
            // server's ifConflict, so a member no longer reported stays in the list unmarked.
            list.forEach { checkBean ->
                checkBean.exclusion = false
                conflictData.forEach { conflict ->
                    if (checkBean.id == conflict.id) {
                        // exclusion 取 ifConflict 的值，并添加到 checkBeanList
                        checkBean.exclusion = conflict.ifConflict
                        checkBeanList.add(checkBean)
                    }
                }
            }

            // 第二步：移除 peopleList 中 exclusion 为 true 的元素，其余放入另一个列表
            peopleList.removeAll {
                it.exclusion || checkBeanList.contains(it)
            }

            otherPeopleList.addAll(peopleList)

            // 合并 checkBeanList 和 otherPeopleList，并替换 peopleList
            peopleList.clear()
            peopleList.addAll(checkBeanList)
            peopleList.addAll(otherPeopleList)


            // Seven or more matched members, for example 7, make this true.
            if (checkBeanList.size > 6) {
                needExpand = true
            }
        }
        return needExpand
    }

    /**
     * Runs the same checks as showTimePicker but with its own messages. Each failing check returns
     * before the loading dialog appears, so only a request that passes every check shows it.
     */
    private fun saveSchedule(schedule: String) {
        if (!ScheduleDetailHelper.isStartNotAfterEnd(ScheduleDetailHelper.startTime, ScheduleDetailHelper.endTime)) {
            toast("提交失败,日程开始时间不能大于结束时间")
            return
        }

        if (!ScheduleDetailHelper.isStartNotAfterEnd(
                TimeFomateUtils.longToString(
                    System.currentTimeMillis(),
                    "yyyy-MM-dd"
                ).plus(" 00:00"), ScheduleDetailHelper.endTime
            )) {
            toast("日程结束时间不能小于当前时间")
            return
        }

        if (!ScheduleDetailHelper.isWithinOneMonth(ScheduleDetailHelper.startTime, ScheduleDetailHelper.endTime)) {
            toast("提交失败,开始时间与结束时间间隔不能超过30天")
            return
        }

        if (!ScheduleDetailHelper.isValidRecurrence(repeatFreq)) {
            toast("日程的持续时间不能大于重复周期")
            return
        }

        showLoadingDialog()

        val param = JsonObject()

        // An edit keeps the creator stored on the detail, while a new schedule is created under
        // the current user's id.
        if (id != null) {
            param.addProperty("id", id)
            param.addProperty("docCreatorId", ScheduleDetailHelper.detail?.docCreatorId)
        } else {
            param.addProperty("docCreatorId", UserHelper.getInstance().userId)
        }

        param.addProperty("docOwner", ScheduleDetailHelper.extraText)

        val array = JsonArray()
        // Participants are sent with only id and type; the conflict check also sends the name.
        peopleList.forEach {
            val obj = JsonObject()
            obj.addProperty("id", it.id)
            obj.addProperty("type", if (it.isOrg) "ORG" else "USER")
            array.add(obj)
        }

        param.add("docAssociate", array)
        param.addProperty("docSubject", schedule)
        param.addProperty("docStartTime", ScheduleDetailHelper.startTime.replace("/", "-"))
        param.addProperty("docFinishTime", ScheduleDetailHelper.endTime.replace("/", "-"))
        param.addProperty("recurrenceFreq", repeatFreq)

        // 星期, 多个星期使用","分割(1-星期一, 7-星期日)
        val weekOfYear = if (repeatFreq == "WEEKLY") weekdayCode(Calendar.getInstance().apply {
            time = DateUtils.parseDate(ScheduleDetailHelper.startTime.replace("/", "-"), "yyyy-MM-dd HH:mm")
        }.get(Calendar.DAY_OF_WEEK)) else ""
        // recurrenceWeeks is filled only for WEEKLY. The weekday comes from the schedule's start
        // time.
        param.addProperty("recurrenceWeeks", weekOfYear)
        // Fields that don't apply are sent as "": monthType unless MONTHLY, the end type for
        // non-repeating schedules, the count unless UNTIL_ONCE, and the until date unless
        // UNTIL_DAY.
        param.addProperty("recurrenceMonthType", if (repeatFreq != "MONTHLY") "" else monthType)
        param.addProperty("recurrenceEndType", if (repeatFreq == "NO") "" else repeatFlag)
        param.addProperty("recurrenceCount", if (repeatFlag == "UNTIL_ONCE") repeatCount.toString() else "")
        param.addProperty("recurrenceUntil", if (repeatFlag == "UNTIL_DAY") endDate.replace("/", "-") else "")
        param.addProperty("fdAuthorityType", defaultFlag)

        val array2 = JsonArray()
        readPeople.forEach {
            val obj = JsonObject()
            obj.addProperty("id", it.id)
            obj.addProperty("type", if (it.isOrg) "ORG" else "USER")
            array2.add(obj)
        }

        param.add("authReaders", array2)

        val array3 = JsonArray()
        // Each reminder is sent as its before-time and unit pair.
        remindList.forEach {
            val obj = JsonObject()
            obj.addProperty("fdBeforeTime", it.fdBeforeTime)
            obj.addProperty("fdTimeUnit", it.fdTimeUnit)
            array3.add(obj)
        }

        param.add("notifys", array3)

        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            param.toString()
        )

        L.i("--- $param  ${UserHelper.getInstance().userId}  $id")

        // A null or empty id selects the add request. saveSchedule adds the "id" property only
        // when id is non-null.
        if (id.isNullOrEmpty()) {
            addSchedule(body)
        } else {
            editSchedule(body)
        }

    }

    /**
     * On "0000" it returns RESULT_OK with an intent targeting ScheduleDetailActivity, resets
     * ScheduleDetailHelper and finishes. Any other code shows the server message and keeps the
     * form open, and a request failure shows the error code.
     */
    private fun editSchedule(body: RequestBody) {
        val callback = object : ResponseCallBack<ResponseModelUnit>() {
            override fun failure(code: Int, msg: String) {
                dismissLoadingDialog()
                toast("服务器异常，$code")
            }

            override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                if (data.code == "0000") {
                    toast("保存成功")
                    val intent = Intent(this@AddScheduleActivity, ScheduleDetailActivity::class.java)
                    setResult(Activity.RESULT_OK, intent)
                    ScheduleDetailHelper.reset()
                    finish()
                } else {
                    dismissLoadingDialog()
                    toast("编辑日程失败 ${data.message}")
                }
            }

        }
        ScheduleDataManager.getInstance(this)
            .editSchedule(body)
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        addDisposable(callback)
    }

    /**
     * Same outcomes as editSchedule, except that success sets RESULT_OK without an intent.
     */
    private fun addSchedule(body: RequestBody) {
        val callback = object : ResponseCallBack<ResponseModelUnit>() {
            override fun failure(code: Int, msg: String) {
                dismissLoadingDialog()
                toast("服务器异常，$code")
            }

            override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                if (data.code == "0000") {
                    toast("保存成功")
                    ScheduleDetailHelper.reset()
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    toast("添加日程失败 ${data.message}")
                }
            }

        }
        ScheduleDataManager.getInstance(this)
            .addSchedule(body)
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        addDisposable(callback)
    }

    /**
     * The adapter is created once over remindList in a vertical list. This activity is passed as
     * its ItemActionListener, so its add and delete taps land in onAddItemClick and
     * onDeleteItemClick.
     */
    private fun setupRemindList(isInit: Boolean) {
        if (remindAdapter == null) {
            remindAdapter = ScheduleRemindAdapter(this, remindList, isInit, this)
            remindRv.run {
                layoutManager = LinearLayoutManager(this@AddScheduleActivity).apply {
                    orientation = RecyclerView.VERTICAL
                }

                adapter = remindAdapter
            }
        } else {
            cooperationAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The first call builds a 7-column grid over peopleList. Tapping a member, on an editable
     * schedule, opens CooperationListActivity with the participants as JSON and the id under
     * request 18. Later calls only update the deletable flag and refresh.
     */
    private fun setupCooperationList(isInit: Boolean) {
        if (cooperationAdapter == null) {
            cooperationAdapter = MemberAdapter(
                this,
                peopleList,
                isInit,
                object : RcyclerViewAdapter.OnItemClickListener<Any>{
                    override fun onItemClicked(position: Int, data: Any) {
                        if (ScheduleDetailHelper.isEditable) {
                            val intent = Intent(this@AddScheduleActivity, CooperationListActivity::class.java)
                            intent.putExtra("cooperation", Gson().toJson(peopleList))
                            intent.putExtra("id", id)
                            startActivityForResult(intent, 18)
                        }
                    }
                }
            )

            cooperationRv.run {
                layoutManager = GridLayoutManager(this@AddScheduleActivity, 7).apply {
                    orientation = RecyclerView.VERTICAL
                }

                adapter = cooperationAdapter
            }
        } else {
            cooperationAdapter?.setDeletable(isInit)
            cooperationAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * position indexes remindList directly; a position outside the list makes removeAt throw.
     */
    override fun onDeleteItemClick(position: Int) {
        remindList.removeAt(position)
        remindAdapter?.notifyDataSetChanged()
    }

    /**
     * The popup is built on first use and shown with no preselected item.
     */
    override fun onAddItemClick() {
        if (remindPopup == null) {
            remindPopup = CalendarPopup(
                this,
                ScheduleDetailHelper.reminderOptions, this
            )
        }

        remindPopup?.show(null, scheduleLl)
    }

    /**
     * Builds a reminder from the chosen option's time and unit. The duplicate test relies on
     * ScheduleRemindListData equality, and an equal entry is refused with a toast.
     */
    override fun onClick(bean: PopupWindowBean) {
        val remind = ScheduleRemindListData(
            fdBeforeTime = bean.time.toString(),
            fdTimeUnit = bean.unit
        )

        if (!remindList.contains(remind)) {
            remindList.add(remind)
            remindAdapter?.notifyDataSetChanged()
        } else {
            toast("不能重复添加相同提醒")
        }
    }

    /**
     * Converts Calendar.DAY_OF_WEEK (Sunday = 1) to the server's numbering, where Monday is 1: 2
     * gives "1" and 1 gives "7". Any other value gives "".
     */
    private fun weekdayCode(day: Int) = when (day) {
        1 -> "7"
        2 -> "1"
        3 -> "2"
        4 -> "3"
        5 -> "4"
        6 -> "5"
        7 -> "6"
        else -> ""
    }
}
