/*
 * Shows one user's schedule: a calendar that marks days with entries over a date range, and a list
 * of entries for the selected day. init reads the date, name and id extras, picks the starting day
 * (the calendar's current day when date is empty), then requests both the markers and that day's
 * entries. Calendar selection, week changes and the today button feed loadDayData or
 * loadMonthData. Those fetch through UserDataManager and either repaint markers via setSchemeDates
 * or refill dayDataList for the adapter. onResume repeats both requests, using the last week range
 * seen when there is one.
 */
package com.brireno.moduleuser.ui.activity.schedule

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.interfaces.AdapterItemClickListener
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.schedule.DayData
import com.brireno.moduleuser.data.bean.schedule.MonthData
import com.brireno.moduleuser.ui.adapter.ScheduleAdapter
import com.brireno.moduleuser.until.DateFormatter
import com.brireno.moduleuser.until.ScheduleDetailHelper
import kotlinx.android.synthetic.main.a_schedule_activity_list.*

class ScheduleListActivity : BaseActivity(), AdapterItemClickListener<DayData> {

    // Set by the week-change listener to the days of the visible week; while null, getData falls
    // back to a range computed from year, month and day.
    private var calendars: MutableList<Calendar>? = null
    private var adapter: ScheduleAdapter? = null
    // year, month and day hold the starting day chosen in init; later selections never change
    // them, so getData's fallback always uses this day.
    private var year = 0
    private var month = 0
    private var day = 0
    // The list handed to ScheduleAdapter; loadDayData clears and refills this same instance so
    // notifyDataSetChanged shows the new rows.
    private val dayDataList = mutableListOf<DayData>()
    private var userId = ""
    private var userName = ""
    // The selected day as a zero-padded year-month-day string; the select listener overwrites it
    // and onResume reloads entries for it.
    private var date = ""

    override fun getLayoutID(): Int {
        return R.layout.a_schedule_activity_list
    }

    override fun init() {

        addScheduleIv.visibility =
                if (ScheduleDetailHelper.isEditable == true) View.VISIBLE else View.GONE
        // Expected either empty or in year-month-day form; empty means start at the calendar's
        // current day.
        date = intent.getStringExtra("date")
        userName = intent.getStringExtra("name")
        userId = intent.getStringExtra("id")

        if(date.isEmpty()){
            year = calendarView.curYear
            month = calendarView.curMonth
            day = calendarView.curDay
        }else{
            // Split on "-", so the three parts must exist and parse as integers.
            val ymd = date.split("-")

            year = ymd[0].toInt()
            month = ymd[1].toInt()
            day = ymd[2].toInt()
        }

        // Zero-pads month and day so this compares equal to the strings the listeners build; month
        // 3 and day 9 give "-03-09".
        val today = "$year" + "-" + (if (month < 10) "0$month" else "$month") + "-" +
                (if (day < 10) "0$day" else "$day")

        if (date != today)
            toDayIv.visibility = View.VISIBLE

        if (date.isEmpty()) date = today
        // Parsed from the final date, after the empty default, and used below to scroll the
        // calendar to the starting day.
        val ymd = date.split("-")
        dateTv.text = "$date " + ScheduleDetailHelper.getWeekdayName(date)
        // lastDate takes the first-week-date value and firstDate the last one, and they are passed
        // in that order, so the range starts with the first value.
        val lastDate = DateFormatter.formatFirstWeekDate(calendarView, year, month, day)
        val firstDate = DateFormatter.formatLastWeekDate(calendarView, year, month, day)

        // Both requests start here, and each shows the loading dialog.
        loadMonthData(lastDate, firstDate)
        loadDayData(date)

        if (userName.isNotEmpty()) {
            titleBar.setTitle("${userName}的工作日历")
        }

        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })

        addScheduleIv.setOnClickListenerWithTrigger {
            val intent = Intent(this, AddScheduleActivity::class.java)
            // The helper state is set before launch: extraText gets the viewed user's id and
            // initDefaultDetail resets the default detail.
            ScheduleDetailHelper.extraText = userId
            ScheduleDetailHelper.initDefaultDetail()
            startActivityForResult(intent, 21)
        }

        // Moves the calendar to the starting day parsed above.
        calendarView.scrollToCalendar(ymd[0].toInt(), ymd[1].toInt(), ymd[2].toInt())
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {}

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean, view: View?) {
                val year = calendar.year
                val month = calendar.month
                val day = calendar.day
                val selectedDate = "$year" + "-" + (if (month < 10) "0$month" else "$month") + "-" +
                        (if (day < 10) "0$day" else "$day")
                date = selectedDate
                dateTv.text = "$date " + ScheduleDetailHelper.getWeekdayName(date)

                // Rebuilds today's padded string from curYear, curMonth and curDay on each
                // selection, so the today button shows only when another day is selected.
                if (date != "${calendarView.curYear}-" + (if (calendarView.curMonth < 10) "0${calendarView.curMonth}"
                    else "${calendarView.curMonth}") + "-" + (if (calendarView.curDay < 10) "0${calendarView.curDay}"
                    else "${calendarView.curDay}")){
                    toDayIv.visibility = View.VISIBLE
                }else{
                    toDayIv.visibility = View.GONE
                }
                // Only clicked selections fetch entries; any other selection updates date and the
                // header alone, and the next onResume loads entries for that date.
                if (isClick){
                    val setMonth = if(calendar.month < 10) "0${calendar.month}" else calendar.month.toString()
                    val setDay = if(calendar.day < 10) "0${calendar.day}" else calendar.day.toString()
                    loadDayData("${calendar.year}-$setMonth-$setDay")
                }
            }

        })

        // The first and last days of the newly shown week become the marker request range, and the
        // list is kept so getData can repeat it.
        calendarView.setOnWeekChangeListener { calendars ->
            this.calendars = calendars.toMutableList()
            val last = DateFormatter.formatDate(calendars[0])
            val first = DateFormatter.formatDate(calendars[calendars.size - 1])
            loadMonthData(last, first)
        }

        toDayIv.setOnClickListenerWithTrigger {
            calendarView.scrollToCurrent()
            // Built from the calendar view's current day, the day scrollToCurrent moves to.
            val month = if (calendarView.curMonth < 10) "0${calendarView.curMonth}" else calendarView.curMonth.toString()
            val day = if (calendarView.curDay < 10) "0${calendarView.curDay}" else calendarView.curDay.toString()
            // This local shadows the date field, which is not assigned in this handler.
            val date = "${calendarView.curYear}-$month-$day"
            loadDayData(date)
        }

    }

    // Refreshes markers and the selected day's entries each time the activity resumes, for example
    // after returning from AddScheduleActivity or ScheduleDetailActivity.
    override fun onResume() {
        super.onResume()
        getData()
        loadDayData(date)
    }

    private fun getData(){
        // With a stored week, its first and last days form the range; otherwise the formatters get
        // month - 1, whereas init passes month unchanged.
        calendars?.let { loadMonthData(DateFormatter.formatDate(it[0]), DateFormatter.formatDate(it[it.size - 1])) }
                ?: kotlin.run {
                    val lastDate = DateFormatter.formatFirstWeekDate(calendarView, year, month-1, day)
                    val firstDate = DateFormatter.formatLastWeekDate(calendarView, year, month-1, day)
                    loadMonthData(lastDate, firstDate)
                }
    }

    /**
     * 加载日期范围内的日程标记数据
     */
    private fun loadMonthData(lastDate: String, fisrtDate: String) {
        // With an empty userId no request is made and only the toast appears.
        if (userId.isNotEmpty()) {
            showLoadingDialog()
            val request = UserDataManager.getInstance(this).getMonthSchedule(
                            lastDate,
                            fisrtDate,
                            userId
                    )
                    .compose(RxSchedulers.compose())
            val callback = object : ResponseCallBack<ResponseModel<Map<String, List<MonthData>>>>() {
                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                }

                override fun success(data: ResponseModel<Map<String, List<MonthData>>>) {
                    dismissLoadingDialog()
                    // Only code "0000" with a non-null body repaints markers; other codes and
                    // failures just dismiss the dialog and leave the existing markers.
                    if (data.code == "0000") {
                        val result = data.body
                        result?.let {
                            setSchemeDates(it)
                        }
                    }
                }
            }
            request.subscribeWith(callback)
            // The callback is registered with addDisposable after subscribing.
            addDisposable(callback)
        } else {
            toast("获取用户失败")
        }
    }

    /**
     * 加载日程任务数据
     */
    private fun loadDayData(date: String) {
        if (userId.isNotEmpty()) {
            showLoadingDialog()
            val request = UserDataManager.getInstance(this).getDailyAgenda(
                            date,
                            userId
                    )
                    .compose(RxSchedulers.compose())
            val callback = object : ResponseCallBack<ResponseModel<List<DayData>>>() {
                override fun failure(code: Int, message: String) {
                    dismissLoadingDialog()
                }

                override fun success(data: ResponseModel<List<DayData>>) {
                    dismissLoadingDialog()
                    if (data.code == "0000") {
                        val result = data.body
                        result?.let {
                            // Clearing happens before filtering. "SIGNIN" entries are dropped, so
                            // a day holding only those shows the descTv placeholder.
                            dayDataList.clear()
                            it.filter { data ->
                                data.type != "SIGNIN"
                            }?.let {
                                for (data in it) {
                                    dayDataList.add(data)
                                }
                            }
                            // Switches between the list and the placeholder; the adapter is only
                            // set up or refreshed when there are rows.
                            if (dayDataList.isNotEmpty()) {
                                scheduleNv.visibility = View.VISIBLE
                                descTv.visibility = View.GONE
                                setupScheduleList()
                            } else {
                                scheduleNv.visibility = View.GONE
                                descTv.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
            request.subscribeWith(callback)
            addDisposable(callback)
        } else {
            toast("获取用户失败")
        }
    }

    /**
     * 设置日历上的日程标记
     */
    private fun setSchemeDates(result: Map<String, List<MonthData>>) {
        val map = hashMapOf<String, Calendar>()
        // Only the keys are used, each parsed as year-month-day; the MonthData lists are ignored.
        for ((key, _) in result) {
            val ymd = key.split("-")
            // The map key is the scheme calendar's toString, taken from a second call with the
            // same arguments as the value on the next line.
            val calendar = DateFormatter.getSchemeCalendar(ymd[0].toInt(), ymd[1].toInt(), ymd[2].toInt(), Color.parseColor("#4DAB6D"), "rc").toString()
            map[calendar] = DateFormatter.getSchemeCalendar(ymd[0].toInt(), ymd[1].toInt(), ymd[2].toInt(), Color.parseColor("#4DAB6D"), "rc")
        }
        // The calendar's markers are set to exactly this map's days.
        calendarView.setSchemeDate(map)
    }

    private fun setupScheduleList() {
        if (adapter == null) {
            // Built on the first non-empty result. The fourth argument is true only when the
            // logged-in user is the user whose calendar is shown.
            adapter = ScheduleAdapter(this, dayDataList, this, UserHelper.getInstance().userId == userId, userName)
            val manager = LinearLayoutManager(this)
            scheduleRv.layoutManager = manager
            scheduleRv.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    // Opens the detail only when isVisible is set, passing ifEdit and id; otherwise the
    // no-permission toast is shown.
    override fun onItemClick(bean: DayData) {
        if (bean.isVisible) {
            val intent = Intent(this, ScheduleDetailActivity::class.java)
            intent.putExtra("ifEdit", bean.ifEdit)
            intent.putExtra("id", bean.id)
            startActivity(intent)
        } else {
            toast("没有查看权限")
        }
    }
}
