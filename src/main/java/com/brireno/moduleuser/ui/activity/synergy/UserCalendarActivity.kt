/*
 * Shows a user's sign-in calendar, limited to the span from one year ago up to today, marking
 * worked days and listing the punch records of the tapped day. On start and on each year change it
 * fetches holidays, and every holiday result, success or failure, then triggers the month sign-in
 * fetch. That fetch's records become colored markers, filtered against the holidays just loaded.
 * Tapping a day updates the header date, the status label and the record list. The selectedYear,
 * selectedMonth and selectedDay fields are shared by the arrow buttons, the month listeners, the
 * marker builder and the month popup, so they must follow the month the calendar shows.
 */
package com.brireno.moduleuser.ui.activity.synergy

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.SignRecordListData
import com.brireno.moduleuser.data.bean.UserMonthData
import com.brireno.moduleuser.data.bean.UserPopupWindowData
import com.brireno.moduleuser.data.bean.schedule.HolidaysChildData
import com.brireno.moduleuser.data.bean.schedule.HolidaysData
import com.brireno.moduleuser.ui.adapter.UserPopupAdapter
import com.brireno.moduleuser.ui.adapter.SignRecordAdapter
import com.brireno.moduleuser.until.DateUtils.formatDate
import com.brireno.moduleuser.until.DateUtils.getDayOfMonth
import com.brireno.moduleuser.until.DateUtils.getWeekdayName
import com.brireno.moduleuser.until.DateUtils.isHoliday
import com.brireno.moduleuser.until.DateUtils.isMakeupWorkday
import com.brireno.moduleuser.until.DateUtils.parseDate

import kotlinx.android.synthetic.main.pwb_activity_user_sign_calendar.*

class UserCalendarActivity : BaseActivity() {

    // Created on the first record load by showSignRecords and reused afterwards, so later loads
    // only swap its data.
    private var signRecordAdapter: SignRecordAdapter? = null


    // Year of the month on screen; the marker builder stamps it onto every marker, together with
    // selectedMonth.
    private var selectedYear: Int = 0
    private var selectedMonth = 0
    // Only set from today's day in init; applySchemeDates scrolls back to this day after placing
    // markers.
    private var selectedDay: Int = 0
    // Built once on the first showYearPicker call and reused, so its local year counter persists
    // between openings.
    private var yearPopupWindow: PopupWindow? = null

    // Holiday groups of the last loaded year; replaced wholesale on each successful fetch and
    // flattened by applySchemeDates.
    private var holidays: MutableList<HolidaysData> = ArrayList()


    override fun getLayoutID(): Int = R.layout.pwb_activity_user_sign_calendar


    @SuppressLint("SetTextI18n")
    override fun init() {

        // Starts on today's date as reported by the calendar view.
        selectedYear = calendarView.curYear
        selectedMonth = calendarView.curMonth
        selectedDay = calendarView.curDay
        // The month sign-in data is not requested here directly; it is requested from the holiday
        // callback, so the markers see the holidays.
        loadHolidays(selectedYear)  //加载节假日
        L.i((selectedYear - 1).toString())
        // Range runs from day 1 of this month last year to today. For example, today 2024-05-07
        // gives 2023-05-01 through 2024-05-07.
        calendarView.setRange(selectedYear - 1, selectedMonth, 1, selectedYear, selectedMonth, selectedDay)
        text_background.text = "$selectedMonth"
        sign_data.text = "$selectedYear"
        user_name.text = UserHelper.getInstance().name
        // Header shows the weekday name, then the date with a zero-padded month and day, e.g.
        // 2024, 5, 7 becomes 2024-05-07.
        user_sign_time.text = " ${getWeekdayName("$selectedYear-$selectedMonth-$selectedDay", "yyyy-MM-dd")}" +
                "  $selectedYear-${if (selectedMonth < 10) "0$selectedMonth" else selectedMonth}" +
                "-${if (selectedDay < 10) "0$selectedDay" else selectedDay}"
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean, date: View?) {
                // Same header format as in init, rebuilt for the tapped day; calendar is
                // dereferenced with !! from here on.
                user_sign_time.text = "${getWeekdayName("${calendar?.year}-${calendar?.month}-${calendar?.day}", "yyyy-MM-dd")}   ${calendar?.year}-${if (calendar!!.month < 10) "0${calendar.month}" else calendar.month}-${if (calendar.day < 10) "0${calendar.day}" else calendar.day}"
                // The marker's scheme text ("缺卡" for red markers, empty for green ones) drives the
                // status label.
                showSignStatistics(calendar.scheme, "${calendar.year}-${calendar.month}-${calendar.day}")

                // Passes the unpadded y-m-d form; loadSignRecords re-formats it before the
                // request.
                loadSignRecords("${calendar.year}-${calendar.month}-${calendar.day}")

            }
        })

        // 年份变化监听
        calendarView.setOnYearChangeListener(object : CalendarView.OnYearChangeListener {
            override fun onYearChange(year: Int) {
                // Holidays are per year, so crossing a year boundary reloads them, and that reload
                // also refreshes the month markers.
                loadHolidays(year)
            }
        })

        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                selectedMonth = month
            }
        })

        // Going back is allowed in the current year, or in last year while the month is still
        // after today's month. With today in May 2024, 2023-06 may step to 2023-05, but at 2023-05
        // the one-year message is shown.
        mIvLastMonth.setOnClickListenerWithTrigger {
            if (selectedYear == calendarView.curYear && selectedMonth <= calendarView.curMonth) {
                selectedMonth -= 1
                // selectedMonth may briefly reach 0 here; the month-change listener at the end of
                // init then overwrites year and month with the values the view reports.
                calendarView.scrollToPre()
            } else if (calendarView.curYear - selectedYear == 1 && selectedMonth > calendarView.curMonth) {
                selectedMonth -= 1
                calendarView.scrollToPre()
            } else toast(this, "只能查看一年内数据")
        }
        // Going forward is allowed in the current year only below today's month. In last year it
        // is allowed from today's month onward, e.g. 2023-12 may step to 2024-01 when today is in
        // May.
        mIvNextMonth.setOnClickListenerWithTrigger {
            if (calendarView.curYear == selectedYear && calendarView.curMonth > selectedMonth) {
                selectedMonth += 1
                calendarView.scrollToNext()
            } else if (calendarView.curYear - selectedYear == 1 && calendarView.curMonth <= selectedMonth) {
                selectedMonth += 1
                calendarView.scrollToNext()
            } else toast(this, "不能查看未来数据")
        }
        // Tapping the year label opens the month popup.
        sign_data.setOnClickListenerWithTrigger {
            showYearPicker()
        }

        mTitleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })

        // Keeps the labels and the selected year and month in step with the month on screen, then
        // fetches that month's markers using the holidays already held.
        calendarView.setOnMonthChangeListener { year, month ->
            sign_data.text = year.toString()
            selectedMonth = month
            selectedYear = year
            text_background.text = month.toString()
            loadMonthData(year, month)
        }
    }

    // Fetches the given year's holidays, then always loads the month sign-in data for that year
    // and selectedMonth, on failure as well as on success.
    private fun loadHolidays(year: Int) {
        L.i("-------- $year")
        UserDataManager.getInstance(this).getHolidays(year)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<HolidaysData>>>() {
                override fun failure(code: Int, message: String) {
                    L.i("---- getHolidays $code")
                    loadMonthData(year, selectedMonth)
                }

                override fun success(data: ResponseModel<List<HolidaysData>>) {
                    L.i("---- getHolidays ${Gson().toJson(data.body)}")
                    // Only a "0000" code with a non-null body replaces the holiday list; otherwise
                    // the previous year's holidays stay in use.
                    if (data.code == "0000") {
                        data.body?.let {
                            if (holidays.isNotEmpty()) holidays.clear()
                            holidays.addAll(it)
                        }
                    }
                    loadMonthData(year, selectedMonth)

                }
            }).also {
                addDisposable(it)
            }
    }

    private fun loadMonthData(year: Int, month: Int) {
        // Builds the first day of the month with a zero-padded month, e.g. 2024 and 3 give
        // "2024-03-01".
        val date = if (month < 10) "$year-0$month-01" else "$year-$month-01"
        UserDataManager.getInstance(this).getMonthSignIn(date)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<UserMonthData>>>() {
                override fun failure(code: Int, message: String) {

                }

                override fun success(data: ResponseModel<List<UserMonthData>>) {
                    if (data.code == "0000") {
                        data.body?.let {
                            // Markers are applied only on a "0000" code with a body; failures
                            // leave the existing markers as they are.
                            applySchemeDates(it)
                        }
                    }
                }
            }).also {
                addDisposable(it)
            }

    }


    // Fetches the punch records of one day and shows them in the list.
    private fun loadSignRecords(date: String) {
        UserDataManager.getInstance(this)
            .getEveryDayRecords(formatDate(parseDate(date, "yyyy-MM-dd"), "yyyy-MM-dd"))
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<SignRecordListData>>>() {
                override fun failure(code: Int, message: String) {
                    L.i("getRecordForSign  failure $code")
                }

                @SuppressLint("WrongConstant")
                override fun success(data: ResponseModel<List<SignRecordListData>>) {
                    // Closes the loading dialog before the code check, so it closes whatever code
                    // comes back.
                    dismissLoadingDialog()
                    if (data.code == "0000") {
                        data.body?.let {
                            showSignRecords(it)
                        }
                    }
                }
            }).also { addDisposable(it) }
    }

    // Builds a calendar marker for one day, carrying the color and label used by the month view
    // and by showSignStatistics.
    private fun getSchemeCalendar(
        year: Int, month: Int,
        day: Int, color: Int, scheme: String
    ): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = scheme
        return calendar
    }


    // Turns a month's records into markers: red "缺卡" when ifLack is set, green with empty text
    // otherwise. Year and month come from the selected fields, and the day comes from each
    // workDate.
    private fun applySchemeDates(list: List<UserMonthData>) {
        val map = HashMap<String, Calendar>()

        // Holiday groups are flattened into one list for the isMakeupWorkday and isHoliday
        // lookups.
        val hols = mutableListOf<HolidaysChildData>()
        holidays.forEach {
            hols.addAll(it.list)
        }

        // 周末只标记调休上班日，工作日跳过节假日
        list.forEach {
            // Saturday and Sunday records are marked only on make-up workdays; any other weekend
            // record gets no marker.
            if (getWeekdayName(it.workDate, "yyyy-MM-dd") == "星期天" ||
                getWeekdayName(it.workDate, "yyyy-MM-dd") == "星期六"
            ) {
                if (isMakeupWorkday(hols, it.workDate)) {
                    if (it.ifLack) {
                        // Keyed by the marker's string form; the same arguments build both key and
                        // value, so each day maps to its own marker.
                        map["${getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(it.workDate), Color.parseColor("#FF4E36"), "缺卡")}"] =
                            getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(it.workDate), Color.parseColor("#FF4E36"), "缺卡")

                    } else {
                        map["${getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(
                            it.workDate), Color.parseColor("#4DAB6D"), "")}"] =
                            getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(
                                it.workDate), Color.parseColor("#4DAB6D"), "")
                    }
                }
            } else {
                // On weekdays, holiday records get no marker, whether lacking or not.
                if (it.ifLack) {
                    if (!isHoliday(hols, it.workDate)) {
                        map["${getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(it.workDate), Color.parseColor("#FF4E36"), "缺卡")}"] =
                            getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(it.workDate), Color.parseColor("#FF4E36"), "缺卡")
                    }
                } else {
                    if (!isHoliday(hols, it.workDate)) {
                        map["${getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(it.workDate), Color.parseColor("#4DAB6D"), "")}"] =
                            getSchemeCalendar(selectedYear, selectedMonth, getDayOfMonth(it.workDate), Color.parseColor("#4DAB6D"), "")
                    }
                }
            }
        }

        // Sets the markers, then scrolls back to the selected date.
        calendarView.setSchemeDate(map)
        calendarView.scrollToCalendar(selectedYear, selectedMonth, selectedDay)
    }

    // "迟到" gets the yellow tone; every other status, including "缺卡", gets red.
    private fun getStatusColor(status: String): Int {
        return if (status == "迟到") Color.parseColor("#FFD164")
        else Color.parseColor("#FF4E36")
    }

    // A null status leaves the label as it was. A non-empty status on a weekday shows the label in
    // the status color. An empty status or a weekend date hides it.
    private fun showSignStatistics(status: String?, date: String) {
        status?.let {
            if (status.isNotEmpty() && (
                        getWeekdayName(date, "yyyy-MM-dd") != "星期六"
                                && getWeekdayName(date, "yyyy-MM-dd") != "星期天"
                        )
            ) {


                user_signin_statistics.visibility = View.VISIBLE
                user_signin_statistics.text = status
                user_signin_statistics.setTextColor(getStatusColor(status))
                return
            }
            user_signin_statistics.visibility = View.GONE
        }
    }

    // First call builds the adapter and a vertical list; later calls replace the adapter's data
    // and redraw.
    @SuppressLint("WrongConstant")
    private fun showSignRecords(list: List<SignRecordListData>) {
        if (signRecordAdapter == null) {
            signRecordAdapter = SignRecordAdapter(this, list.toMutableList())
            sign_record.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.VERTICAL }
            sign_record.adapter = signRecordAdapter
        } else {
            signRecordAdapter?.replaceData(list)
            signRecordAdapter?.notifyDataSetChanged()
        }
    }


    // Opens a bottom popup with a year counter and a 12-month grid, letting the user jump to any
    // month within the past year.
    @SuppressLint("WrongConstant", "InflateParams")
    private fun showYearPicker() {
        if (yearPopupWindow == null) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.pw_file_type_list_popup_layout, null)
            yearPopupWindow = PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
            yearPopupWindow?.isOutsideTouchable = true
            val imgBack = inflate.findViewById<ImageView>(R.id.imgBack)
            val imgNext = inflate.findViewById<ImageView>(R.id.imgNext)
            val popupWindowYear = inflate.findViewById<TextView>(R.id.tvFileManagerPopupTypeTitle)
            // Counter starts at selectedYear when the popup is first built. The arrows change it
            // without bounds; only the month check limits selection.
            var year = selectedYear
            val mRecycle = inflate.findViewById<RecyclerView>(R.id.mFileManagerTypeRecyclerView)
            popupWindowYear.text = year.toString()
            yearPopupWindow?.isFocusable = true
            // A background drawable is set so the outside-touch setting above can dismiss the
            // popup.
            yearPopupWindow?.setBackgroundDrawable(BitmapDrawable())
            // Slides the content up from one parent height below to its place over 300 ms; it runs
            // only once, when the popup is built.
            val showAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f
            )
            showAnimation.interpolator = AccelerateInterpolator()
            showAnimation.duration = 300
            inflate.startAnimation(showAnimation)
            mRecycle.layoutManager = GridLayoutManager(this, 5, RecyclerView.VERTICAL, false)
            val list = mutableListOf<UserPopupWindowData>()
            for (i in 1..12) {
                // The highlighted month is today's month, not the month on screen.
                list.add(UserPopupWindowData(name = "${i}月", isCheck = i == calendarView.curMonth))
            }
            mRecycle.adapter = UserPopupAdapter(this, list, object : UserPopupAdapter.OnItemClickListener {
                @SuppressLint("SetTextI18n")
                override fun onItemSelected(position: Int) {
                    // Compares months as year*12+month. Today 2024-05 gives latest 24293. 2023
                    // April gives 24280, below 24281, so it is ignored, while 2023 May gives 24281
                    // and is accepted.
                    val picked = year * 12 + position + 1
                    val latest = calendarView.curYear * 12 + calendarView.curMonth
                    if (picked < latest - 12 || picked > latest) return
                    // Jumps to day 1 of the picked month; the month-change listener then updates
                    // the labels and fetches markers.
                    calendarView.scrollToCalendar(year, position + 1, 1)
                    selectedYear = year
                    sign_data.text = selectedYear.toString()
                }
            })


            imgBack.setOnClickListenerWithTrigger {
                year -= 1
                popupWindowYear.text = year.toString()
            }
            imgNext.setOnClickListener {
                year += 1
                popupWindowYear.text = year.toString()
            }
        }
        // Shown at the bottom, centered, anchored to mBottom; the same window is reused on each
        // open.
        yearPopupWindow?.showAtLocation(mBottom, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }
}
