/*
 * Shows one user's calendar with marked days and a list of that user's schedules for the selected
 * day. The user id and name come from the fragment arguments, and the calendar's select and
 * week-change listeners drive two requests: loadSchemes marks the days in a date range that have
 * entries, and loadDaySchedules fills rlSchedule for one date. selectedDate is shared state, kept
 * as a zero-padded year-month-day string and read by the reloads and by the list launcher. Both
 * loads run again in onResume and whenever the fragment is shown again, and each one shows a
 * loading dialog and registers its callback with addDisposable.
 */
package app.schedule.calendar

import android.content.Intent
import android.graphics.Color
import android.view.View
import app.resources.LayoutRes
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.schedule.DayData
import com.brireno.moduleuser.data.bean.schedule.MonthData
import com.brireno.moduleuser.ui.activity.schedule.ScheduleDetailActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleListActivity
import com.brireno.moduleuser.ui.views.schedule.ScheduleBean
import com.brireno.moduleuser.ui.views.schedule.ScheduleListener
import com.brireno.moduleuser.until.CalendarUnit
import com.brireno.moduleuser.until.ScheduleDetailHelper
import kotlinx.android.synthetic.main.fragment_calendar_schedule.*

class CalendarScheduleFragment : BaseFragment() {


    // Today's date, read from calendarView once in initView and used again by the today button and
    // the fallback week range.
    private var curYear = 0
    private var curMonth = 0
    private var curDay = 0
    // Stays null until the first week-change callback, so loadVisibleRange can tell whether a week
    // has been seen yet.
    private var weekDays: MutableList<Calendar>? = null

    private var userId = ""

    // Always zero-padded, for example month 3 and day 7 give "-03-07", because the same string is
    // sent to the day request and passed to ScheduleListActivity.
    private var selectedDate = ""

    private var userName = ""

    override fun getLayoutID() = LayoutRes.fragment_calendar_schedule

    override fun initView() {

        // A missing id leaves userId empty, and then both loads show a toast instead of sending a
        // request.
        userId = arguments?.getString("id") ?: ""
        userName = arguments?.getString("name") ?: ""

        curYear = calendarView.curYear
        curMonth = calendarView.curMonth
        curDay = calendarView.curDay

        // Single-digit parts get a leading zero, so month 11 stays "11" and day 5 becomes "05".
        selectedDate =
            "$curYear-${if (curMonth < 10) "0$curMonth" else curMonth}-${if (curDay < 10) "0$curDay" else curDay}"

        dateTv.text = selectedDate + " " + ScheduleDetailHelper.getWeekdayName(selectedDate)


        calendarView.scrollToCalendar(curYear, curMonth, curDay)
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean, view: View?) {
                val year = calendar.year
                val month = calendar.month
                val day = calendar.day
                // Each selection rebuilds selectedDate and the header, even when it was not made
                // by a click.
                selectedDate = "$year-${if (month < 10) "0$month" else month}-${if (day < 10) "0$day" else day}"
                dateTv.text = selectedDate + " " + ScheduleDetailHelper.getWeekdayName(selectedDate)
                // Only a selection with isClick set fetches that day's schedules; selections made
                // in code update the header only.
                if (isClick) {
                    loadDaySchedules(selectedDate)
                }
                val date = selectedDate
                // Today is read from calendarView on every call, so the today button is hidden
                // only while today's date is selected.
                val curData = "${calendarView.curYear}-${if (calendarView.curMonth < 10) "0${calendarView.curMonth}" else calendarView.curMonth}-${if (calendarView.curDay < 10) "0${calendarView.curDay}" else calendarView.curDay}"
                toDayIv.visibility = if (date == curData) View.GONE else View.VISIBLE
            }

            override fun onCalendarOutOfRange(calendar: Calendar?) {

            }
        })

        // On each week change the week's days are stored, and the scheme marks are loaded from the
        // first day through the last day.
        calendarView.setOnWeekChangeListener { list ->
            if (weekDays == null) weekDays = mutableListOf()
            // Clearing and refilling keeps the same list object, which loadVisibleRange reads
            // later.
            weekDays?.clear()
            weekDays?.addAll(list)
            val formatter = CalendarUnit
            val start = formatter.formatDate(list[0])
            val end = formatter.formatDate(list[list.size - 1])
            loadSchemes(start, end)

        }

        rlSchedule.setOnScheduleClickListener(object : ScheduleListener {
            override fun onScheduleSelected(scheduleBean: ScheduleBean) {

                // Type 0 marks a visible entry, as set in loadDaySchedules. A visible entry opens
                // the detail screen only when it has an id and typeStr is "SCHEDULE"; any other
                // visible entry does nothing, and a hidden entry shows a toast.
                if (scheduleBean.type == 0) {
                    if (scheduleBean.id.isNotEmpty()&&scheduleBean.typeStr=="SCHEDULE") {
                        val intent = Intent(context!!, ScheduleDetailActivity::class.java)
                        intent.putExtra("id", scheduleBean.id)
                        intent.putExtra("ifEdit", scheduleBean.ifEdit)
                        startActivity(intent)
                    }
                } else {
                    toast("未公开日程不能查看")
                }
            }

            // Opens the full schedule list for the selected date with the same user id and name.
            override fun onScheduleCleared() {
                val intent = Intent(context!!, ScheduleListActivity::class.java)
                intent.putExtra("id", userId)
                intent.putExtra("date", selectedDate)
                intent.putExtra("name", userName)
                startActivity(intent)
            }
        })


        // Jumps the calendar back to today and loads today's schedules directly from the stored
        // curYear, curMonth and curDay.
        toDayIv.setOnClickListenerWithTrigger {
            calendarView.scrollToCurrent()
            loadDaySchedules("$curYear-${if (curMonth < 10) "0$curMonth" else curMonth}-${if (curDay < 10) "0$curDay" else curDay}")
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads only when the fragment becomes visible, so marks and the day list are current
        // after returning to it.
        if (!hidden) {
            loadVisibleRange()
            loadDaySchedules(selectedDate)
        }
    }

    override fun onResume() {
        super.onResume()
        loadVisibleRange()
        loadDaySchedules(selectedDate)
    }

    // Loads the schemes of the stored week, or of the week around the current date if none is stored
    private fun loadVisibleRange() {
        val days = weekDays
        if (days != null) {
            val formatter = CalendarUnit
            val start = formatter.formatDate(days[0])
            val end = formatter.formatDate(days[days.size - 1])
            loadSchemes(start, end)
        } else {
            val formatter = CalendarUnit
            val start = formatter.formatFirstWeekDate(calendarView, curYear, curMonth - 1, curDay)
            val end = formatter.formatLastWeekDate(calendarView, curYear, curMonth - 1, curDay)
            loadSchemes(start, end)
        }
    }

    private fun loadSchemes(start: String, end: String) {
        // With an empty userId no request is made and no dialog is shown.
        if (userId.isNotEmpty()) {
            showLoadingDialog()
            val observable = UserDataManager.getOrCreate(context!!)
                .getMonthSchedule(start, end, userId)
                .compose(RxSchedulers.compose())
            val callBack = object : ResponseCallBack<ResponseModel<Map<String, List<MonthData>>>>() {
                    override fun success(data: ResponseModel<Map<String, List<MonthData>>>) {
                        dismissLoadingDialog()
                        // Only code "0000" with a non-null body changes the marks; any other code
                        // only closes the dialog.
                        if (data.code == "0000") {
                            val result = data.body
                            if (result != null) {
                                val schemes = HashMap<String, Calendar>()
                                for (entry in result) {
                                    val key = entry.key
                                    // Each body key is expected to be numeric year, month and day
                                    // joined by "-". Each key becomes one marked day, and its list
                                    // of MonthData is not read.
                                    val arr = key.split("-")
                                    val scheme = CalendarUnit.getSchemeCalendar(
                                        arr[0].toInt(),
                                        arr[1].toInt(),
                                        arr[2].toInt(),
                                        Color.parseColor("#4DAB6D"),
                                        "rc"
                                    )
                                    // Keying by the scheme's own toString gives each day one
                                    // entry, so a repeated day overwrites the earlier one.
                                    schemes[scheme.toString()] = scheme
                                }

                                // The map is handed to the calendar as a whole, so the marks shown
                                // come only from this response.
                                calendarView.setSchemeDate(schemes)
                            }
                        }
                    }

                    override fun failure(errCode: Int, message: String) {
                        // On failure the error is only logged and the existing marks are left as
                        // they are.
                        L.i("--- $errCode  $message")
                        dismissLoadingDialog()
                    }

                }
            observable.subscribe(callBack)
            addDisposable(callBack)
        } else {
            toast("获取用户失败")
        }
    }

    private fun loadDaySchedules(date: String) {
        if (userId.isNotEmpty()) {
            showLoadingDialog()
            val observable = UserDataManager.getOrCreate(context!!)
                .getDailyAgenda(date, userId = userId)
                .compose(RxSchedulers.compose())
            val callBack = object : ResponseCallBack<ResponseModel<List<DayData>>>() {
                    override fun success(data: ResponseModel<List<DayData>>) {
                        L.i("---day ${Gson().toJson(data.body)}")
                        dismissLoadingDialog()
                        if (data.code == "0000") {
                            val result = data.body
                            if (result != null) {
                                val scheduleList = ArrayList<ScheduleBean>()
                                // Entries of type "SIGNIN" are dropped before the list is built.
                                val filterDayData = result.filter { it.type!="SIGNIN" }
                                for (dayData in filterDayData) {
                                    if (dayData.type == "MEETING") {
                                        // Meeting entries get a fixed theme, which then takes
                                        // priority over their title below.
                                        dayData.theme = "会议"
                                    }
                                    val time = dayData.time
                                    val startTime: String
                                    val endTime: String
                                    if (time != null) {
                                        // time is split on "-" into a start and an end, each with
                                        // seconds added; for example "09:00-10:30" gives "$date
                                        // 09:00:00" and "$date 10:30:00". A null time spans the
                                        // whole day.
                                        val split = time.split("-")
                                        startTime = "$date ${split[0]}:00"
                                        endTime = date + " " + split[1] + ":00"
                                    } else {
                                        startTime = "$date 00:00:00"
                                        endTime = "$date 23:59:59"
                                    }

                                    // A missing id becomes an empty string, which the click
                                    // handler skips, and the label falls back from theme to title.
                                    scheduleList.add(ScheduleBean(
                                        dayData.id ?: "",
                                        dayData.theme
                                            ?: dayData.title
                                        ,
                                        if (dayData.isVisible) 0 else 1,
                                        startTime,
                                        endTime,
                                        ifEdit = dayData.ifEdit,
                                        typeStr = dayData.type
                                    ))
                                }
                                // The whole list is replaced, and an empty result clears
                                // rlSchedule.
                                rlSchedule.setData(scheduleList)

                            }
                        }
                    }

                    override fun failure(errCode: Int, message: String) {
                        // On failure the dialog is closed and the previous day list stays on
                        // screen.
                        dismissLoadingDialog()

                    }

                }
            observable.subscribe(callBack)
            addDisposable(callBack)
        } else {
            toast("获取用户失败")
        }
    }
}
