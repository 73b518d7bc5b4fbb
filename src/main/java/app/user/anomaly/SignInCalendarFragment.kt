/*
 * Shows an attendance calendar limited to the previous and current month, colors each day by its
 * record status, and lists the punch details of a selected day. initView sets the allowed range,
 * wires the month-change and day-select listeners, and starts loading the current month's records
 * and today's detail. A month change calls loadMonthRecords, which keeps one record per workDate
 * and hands the list to setRecords; setRecords stores it in records and marks the calendar days.
 * Selecting a day calls fetchDayDetail, whose response goes to bindDayDetail; bindDayDetail reads
 * the shared records to get that day's rest, late, early and leave flags. If the day detail
 * arrives before the month records, records is still null and no flags or marks are applied to
 * that day.
 */
package app.user.anomaly

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.moduleuser.R
import app.user.enums.AttendanceStatus.*
import app.user.listener.DateChangeListener
import com.alibaba.android.arouter.launcher.ARouter
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.signin.DayDetailDataV2
import com.brireno.moduleuser.data.bean.signin.DayDetailDataV3
import com.brireno.moduleuser.data.bean.signin.SignInRecordDataV2
import com.brireno.moduleuser.ui.adapter.attendance.DayDetailAdapter
import com.brireno.moduleuser.until.CalendarUnit
import com.brireno.moduleuser.until.DateUtils
import kotlinx.android.synthetic.main.fragment_sign_in_calendar.*

class SignInCalendarFragment : BaseFragment() {

    // Created on the first non-empty day list; later days reuse it through updateDays.
    private var adapter: DayDetailAdapter? = null
    // prevYear and prevMonth hold the earliest month the calendar allows, set in initView to the
    // month before the current one.
    private var prevYear: Int? = null
    private var prevMonth: Int? = null
    // Set once in initView; the month-change listener updates currentMonth but not this.
    private var currentYear: Int? = null

    // Month now shown, 1 to 12; stays -1 until initView runs.
    private var currentMonth: Int = -1
    // Assigned in onAttach by casting the host context, so a host that does not implement
    // DateChangeListener makes onAttach throw ClassCastException.
    private var listener: DateChangeListener? = null
    // Holds the last loaded month's records with at most one per workDate; null until the first
    // successful month load.
    private var records: ArrayList<SignInRecordDataV2>? = null
    // Requests the punch detail for a "yyyy-MM-dd" date and registers the subscription with
    // addDisposable. A failure is only logged, so the previous day's list stays on screen.
    private fun fetchDayDetail(date: String) {
        UserDataManager.getOrCreate(requireContext())
                .getDayDetail(date)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<DayDetailDataV3>>() {
                    override fun success(data: ResponseModel<DayDetailDataV3>) {
                        // Any other response code, or a null body, leaves the view unchanged.
                        if (data.code == "0000") {
                            data.body?.let {
                                bindDayDetail(date, it)
                            }

                        }
                    }

                    override fun failure(code: Int, message: String) {
                        L.i("--- ${code}")
                    }
                }).also {
                    addDisposable(it)
                }
    }

    // Hides all four status labels and resets the title first, so a date with no matching record
    // shows no labels left over from the previously selected day.
    private fun bindDayDetail(date: String, body: DayDetailDataV3) {
        holidayTv.visibility = View.GONE
        lackTv.visibility = View.GONE
        slipFlagTv.visibility = View.GONE
        leaveTv.visibility = View.GONE
        timeTv.text = formatDateTitle(date)
        var isRest = false
        var isLate = false
        var isEarly = false
        var isLeave = false
        // records holds at most one entry per workDate, so at most one record sets the labels and
        // flags here.
        records?.run {
            forEach {
                if (date == it.workDate) {
                    // A null absentDays counts as 0, so only a positive value marks the day as
                    // lacking.
                    val isLack =( it.absentDays ?: 0.0)>0.0
                    showDayStatus(it.restSw, date, it.leave, isLack, it.slipFlag)
                    // A null restSw keeps the current value, false.
                    isRest = it.restSw ?: isRest
                    if ((it.lateTimes ?: 0) > 0 || (it.lateMinutes ?: 0.0) > 0.0) isLate = true
                    if ((it.earlyTimes ?: 0) > 0 || (it.earlyMinutes ?: 0.0) > 0.0) isEarly = true
                    if (it.leave == true) isLeave = true
                }
            }
        }

        val list = ArrayList<DayDetailDataV2>()
        list.addAll(body.punchRecords ?: emptyList())

        // On a rest day the punch list is passed on as returned, with no marks and no leave
        // entries.
        if(!isRest){
            // Marks are set only when exactly two punches come back; any other count, zero
            // included, is shown unchanged.
            if (list.isEmpty() || list.size != 2) {
                //空
            }else{
                // Index 0 is treated as clock-in and index 1 as clock-out: with isLate true and
                // isEarly false, the first gets Late and the second Normal.
                for (i in 0 until list.size) {
                    val item = list[i]
                    if ( item != null && !item.cardTime.isNullOrEmpty()) {
                        item.run {
                            type = if (i == 0) Up.code else Down.code

                            mark = when {
                                i == 0 && isLate == true -> Late
                                i == 1 && isEarly == true-> Early
                                else -> Normal
                            }.code
                        }
                    } else {
                        // A slot with a null item or empty cardTime is replaced by a new entry
                        // with type Up.code and mark Lack.code.
                        list[i] = DayDetailDataV2(Up.code,Lack.code)
                    }
                }
            }


            // Leave entries are added only when the day's record has leave true. Interval "B"
            // inserts the entry at the front, "E" appends it, and any other value adds nothing;
            // two punches plus one "B" leave gives leave, in, out.
            if (isLeave) body.punchLeaves?.forEach {
                val leavesDayDetailData = DayDetailDataV2(type = "", mark = Leaves.code, leavesName = it.leaveIntervalName ?: "", leavesType = it.leaveTypeName
                        ?: "")
                when (it.leaveInterval) {
                    "B" -> list.add(0, leavesDayDetailData)
                    "E" -> list.add(leavesDayDetailData)
                }
            }
        }//休息日的请假整天上班下班没有标注，
        // An empty list is still passed so showRecords can switch to the empty view.
        showRecords(date, list)
    }

    // Sets the title to the weekday name, two spaces, and the date with dashes turned into
    // slashes; unlike formatDateTitle, an exception from getWeekdayName is not caught here. A null
    // flag hides its label just as false does.
    private fun showDayStatus(isRest: Boolean?, data: String, isLeave: Boolean?, isLack: Boolean?, isRepairs: Boolean?) {
        val sb = StringBuffer()
        sb.append(DateUtils.getWeekdayName(data, "yyyy-MM-dd"))
        sb.append("  ${data.replace("-", "/")}")

        timeTv.text = sb.toString()

        holidayTv.visibility = if (isRest == true) View.VISIBLE else View.GONE
        lackTv.visibility = if (isLack == true) View.VISIBLE else View.GONE
        slipFlagTv.visibility = if (isRepairs == true) View.VISIBLE else View.GONE
        leaveTv.visibility = if (isLeave == true) View.VISIBLE else View.GONE
    }


    private fun showRecords(date: String, list: List<DayDetailDataV2?>?) {
        // False for a null list; for an empty list it is true, but the next check rejects an empty
        // list.
        val allSuccess = list?.let { it.all { it != null } } ?: false
        if (list?.isNotEmpty() == true && allSuccess) {
            mRecycle.visibility = View.VISIBLE
            emptyInclude.visibility = View.GONE

            // The result of getToDay for the date is given to the adapter as its day value.
            val today = TimeFomateUtils.getToDay(date, "yyyy-MM-dd")
            if (adapter == null) {
                setupAdapter(today, list)
            } else {
                adapter?.updateDays(today, list)
            }
        } else {
            // A null, empty or null-containing list hides the recycler, shows the empty view and
            // resets the title.
            mRecycle.visibility = View.GONE
            emptyInclude.visibility = View.VISIBLE

            timeTv.text = formatDateTitle(date)
        }
    }


    // "down" moves to the next month and "up" to the previous one, each showing a toast when
    // refused; other strings do nothing. When prevYear equals curYear, "down" scrolls only if
    // curMonth - currentMonth is 1 (showing April with curMonth 5 scrolls, showing May toasts) and
    // "up" scrolls only when that difference is not 1. When the current month is January, "down"
    // needs currentMonth 12 and "up" needs currentMonth 1.
    fun onMonthSwipe(state: String) {
        when (state) {
            "down" -> {
                if (prevYear == mCalendar.curYear) {
                    if (mCalendar.curMonth - currentMonth != 1) {
                        toast("不能查看下月数据")
                    } else {
                        if (prevYear == mCalendar.curYear || currentMonth == 12) {
                            mCalendar.scrollToNext(true)
                        } else {
                            toast("不能查看下月数据")
                        }
                    }
                } else {
                    if (prevYear == mCalendar.curYear || currentMonth == 12) {
                        mCalendar.scrollToNext(true)
                    } else {
                        toast("不能查看下月数据")
                    }
                }
            }
            "up" -> {
                if (prevYear == mCalendar.curYear) {
                    if (mCalendar.curMonth - currentMonth == 1) {
                        toast("不能查看上月数据")
                    } else {
                        if (prevYear == mCalendar.curYear || currentMonth == 1) {
                            mCalendar.scrollToPre(true)
                        } else {
                            toast("不能查看上月数据")
                        }
                    }
                } else {
                    if (prevYear == mCalendar.curYear || currentMonth == 1) {
                        mCalendar.scrollToPre(true)
                    } else {
                        toast("不能查看上月数据")
                    }
                }

            }
        }
    }

    // Same title format as showDayStatus, but any exception yields an empty string.
    private fun formatDateTitle(date: String): String {
        return try {
            val sb = StringBuffer()
            sb.append(DateUtils.getWeekdayName(date, "yyyy-MM-dd"))
            sb.append("  ${date.replace("-", "/")}")
            sb.toString()
        } catch (ex: Exception) {
            ""
        }
    }


    // toMutableList gives the adapter its own list; the layout manager is set after the adapter.
    private fun setupAdapter(day: Int, list: List<DayDetailDataV2?>?) {
        list?.run {
            adapter = DayDetailAdapter(requireContext(), list.toMutableList(), day)
            mRecycle.adapter = adapter
            mRecycle.layoutManager = LinearLayoutManager(context)
        }
    }

    private fun loadMonthRecords(year: Int, month: Int) {
        // For a month earlier than curMonth in the same year, the start date is built by hand from
        // mCalendar.curYear with a zero-padded month, so month 3 gives curYear-03-01; any other
        // case is left to CalendarUnit.
        val from = if (month < mCalendar.curMonth && prevYear == mCalendar.curYear) {
            val fromDay = if (month < 10) "0${month}" else month
            "${mCalendar.curYear}-${fromDay}-01"
        } else {
            CalendarUnit.formatFirstMonthDate(mCalendar, year, month)
        }
        val to = CalendarUnit.formatLastMonthDate(mCalendar, year, month)

        UserDataManager.getOrCreate(requireContext())
                .getSignInRecords(from, to)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<ArrayList<SignInRecordDataV2>>>() {
                    override fun success(data: ResponseModel<ArrayList<SignInRecordDataV2>>) {
                        if (data.code == "0000") {
                            data.body?.let {
                                // HashSet.add returns false for a workDate already seen, so only
                                // the first record of each date is kept, in the original order.
                                val hashSet = HashSet<String?>()
                                val lists= ArrayList<SignInRecordDataV2>()
                                it.forEach {
                                    if (hashSet.add(it.workDate)) lists.add(it)
                                }
                                setRecords(
                                    lists
                                )
                            }

                        }
                    }

                    override fun failure(code: Int, message: String) {
                        L.i("--- ${code}")
                    }
                }).also {
                    addDisposable(it)
                }
    }

    // Records without exception true are always Normal. For exceptions the first matching rule
    // wins in the order Lack, Late, Early, Leaves, so a day that is both absent and late becomes
    // Lack.
    private fun resolveStatus(it: SignInRecordDataV2): String {
        val status = if(it.exception == true) {
            when {
                (it.absentDays ?: 0.0) > 0.0 -> Lack
                (it.lateMinutes ?: 0.0) > 0.0 || (it.lateTimes ?: 0) > 0 -> Late
                (it.earlyMinutes ?: 0.0) > 0.0 || (it.earlyTimes ?: 0) > 0 -> Early
                (it.leave == true) -> Leaves
                else -> Normal
            }
        } else {
            Normal
        }
        return status.code
    }

    private fun setRecords(records:ArrayList<SignInRecordDataV2>) {
        // Refills the existing list object in place when one exists; otherwise stores the passed
        // list itself.
        this.records?.let {
            it.clear()
            it.addAll(records)
        }?:let {
            this.records = records
        }
        //按时间封装成map
        val maps = HashMap<String, Calendar>().apply {
            records.forEach {
                val status = resolveStatus(it)
                // Normal and any other status map to an empty string and get no calendar mark.
                val symbol = when(status) {
                    Lack.code -> "#FF4E36"
                    Early.code, Late.code -> "#FFA406"
                    Leaves.code -> "#1D1D1D"
                    else -> ""
                }
                // workDate is read as "yyyy-MM-dd": the three parts are parsed with toInt as year,
                // month and day.
                val sp = it.workDate?.split("-")

                if (symbol.isNotEmpty() && sp?.isNotEmpty() == true) {
                    // The key is the toString of a scheme Calendar, built a second time with the
                    // same arguments for the value.
                    put(CalendarUnit.getSchemeCalendar(sp[0].toInt(), sp[1].toInt(), sp[2].toInt(), Color.parseColor(symbol), status).toString(), CalendarUnit.getSchemeCalendar(sp[0].toInt(), sp[1].toInt(), sp[2].toInt(), Color.parseColor(symbol), status))
                }
            }
        }
        // Marks are applied again after every successful month load.
        mCalendar.setSchemeDate(maps)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_sign_in_calendar
    }

    override fun initView() {
        currentMonth = mCalendar.curMonth
        currentYear = mCalendar.curYear
        // Scrolls to today before the range is set.
        mCalendar.scrollToCalendar(currentYear ?: mCalendar.curYear, currentMonth, mCalendar.curDay)
        // When the current month is January the earliest month wraps to December of the previous
        // year; otherwise it is the prior month of the same year.
        if (currentMonth == 1) {
            prevYear = mCalendar.curYear - 1
            prevMonth = 12
        } else {
            prevYear = mCalendar.curYear
            prevMonth = currentMonth - 1
        }
        // The range runs from day 1 of the earliest month to today, so later dates reach
        // onCalendarOutOfRange.
        mCalendar.setRange(prevYear
                ?: mCalendar.curYear, prevMonth
                ?: currentMonth, 1, mCalendar.curYear, currentMonth, mCalendar.curDay)

        // The flag is 1 when the year differs from currentYear unless month is 12, and for the
        // same year when month is not before curMonth. The month is passed zero-based: viewing
        // February while curMonth is 3 sends (year, 1, 0).
        mCalendar.setOnMonthChangeListener { year, month ->
            val cur = if (year != currentYear) {
                month != 12
            } else {
                if (mCalendar.curMonth <= month) {
                    true
                } else {
                    false
                }
            }
            // Updated before loading so onMonthSwipe compares against the shown month.
            currentMonth = month
            listener?.onDayChange(year, month - 1, if (cur) 1 else 0)

            loadMonthRecords(year, month)
        }
        // The button opens cardUrl through WebProvider only when a URL is set; otherwise it is
        // hidden.
        if (AppSettingUtil.getInstance().cardUrl.isNotEmpty()) {
            replenishmentBt.setOnClickListenerWithTrigger {
                ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(this@SignInCalendarFragment.requireContext(), "", AppSettingUtil.getInstance().cardUrl)
            }
        } else {
            replenishmentBt.visibility = View.GONE
        }

        nameTv.text = UserHelper.getInstance().name
        // The month load and the day request below run at the same time, so records may still be
        // null when today's detail is bound.
        loadMonthRecords(mCalendar.curYear, mCalendar.curMonth)

        // Builds today as yyyy-MM-dd with a zero-padded month and day, the form fetchDayDetail and
        // records use.
        val now = "${mCalendar.curYear}-${if (mCalendar.curMonth < 10) "0${mCalendar.curMonth}" else mCalendar.curMonth}-${if (mCalendar.curDay < 10) "0${mCalendar.curDay}" else mCalendar.curDay}"
        fetchDayDetail(now)
        mCalendar.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean, view: View?) {
                // Zero-pads month and day so the string matches workDate in records.
                val date = StringBuffer().run {
                    append("${calendar?.year}-")
                    append(
                        if ((calendar?.month ?: 0) < 10) {
                            "0${calendar?.month}-"
                        } else {
                            "${calendar?.month}-"
                        }
                    )
                    append(
                        if ((calendar?.day ?: 0) < 10) {
                            "0${(calendar?.day)}"
                        } else {
                            "${(calendar?.day)}"
                        }
                    )
                    toString()
                }
                fetchDayDetail(date)
            }

            // Called for dates outside the range set in initView.
            override fun onCalendarOutOfRange(calendar: Calendar?) {
                toast("该日期超过当前考勤日期，不能选择")
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as DateChangeListener
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores time in the arguments bundle under the key "time".
         */
        fun newInstance(time: String): SignInCalendarFragment {
            val args = Bundle()
            args.putString("time", time)
            val fragment = SignInCalendarFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
